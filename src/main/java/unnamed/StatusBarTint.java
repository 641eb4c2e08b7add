package unnamed;

import android.app.Activity;

import com.melravex.bicycle.view.custom.StatusBarTinter;

/**
 * StatusBarTinter under the names the older screens call it by.
 */
public class StatusBarTint extends StatusBarTinter {

    public StatusBarTint(Activity activity) {
        super(activity);
    }

    /** Makes the status bar translucent, as setTranslucentStatus. */
    public void setFullScreen(Activity activity, boolean on) {
        setTranslucentStatus(activity, on);
    }

    public void setTintEnabled(boolean enabled) {
        setStatusBarTintEnabled(enabled);
    }

    /**
     * Despite the name, this only switches navigation-bar tinting on or off.
     */
    public void setNavigationBarTint(boolean enabled) {
        setNavigationBarTintEnabled(enabled);
    }
}
