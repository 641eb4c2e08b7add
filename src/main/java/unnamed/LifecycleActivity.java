package unnamed;

import android.app.Activity;

import java.util.ArrayList;

/**
 * An Activity that tells its registered listeners when it starts, stops and is destroyed (the crop
 * screen's background tasks follow it this way).
 */
public class LifecycleActivity extends Activity {
    private final ArrayList<LifecycleAdapter> listeners = new ArrayList<LifecycleAdapter>();

    public void addLifecycleListener(LifecycleAdapter listener) {
        // A listener is registered once, so adding it again doesn't make it hear each event twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeLifecycleListener(LifecycleAdapter listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onStart() {
        // super runs first, so listeners see the activity already started.
        super.onStart();
        // A copy, as a listener may remove itself while being told.
        for (LifecycleAdapter listener : new ArrayList<LifecycleAdapter>(listeners)) {
            listener.onActivityStarted(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (LifecycleAdapter listener : new ArrayList<LifecycleAdapter>(listeners)) {
            listener.onActivityStopped(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Listeners are told after super.onDestroy. They stay registered unless they remove
        // themselves.
        super.onDestroy();
        for (LifecycleAdapter listener : new ArrayList<LifecycleAdapter>(listeners)) {
            listener.onActivityDestroyed(this);
        }
    }

    /** Listener with empty hooks; subclasses override those they need. */
    public static class LifecycleAdapter {
        public void onActivityStarted(LifecycleActivity activity) {
        }

        public void onActivityStopped(LifecycleActivity activity) {
        }

        public void onActivityDestroyed(LifecycleActivity activity) {
        }
    }
}
