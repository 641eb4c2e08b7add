package unnamed;

import android.os.Handler;
import android.os.Message;

import com.melravex.bicycle.view.record.TrackBikeActivity;

/**
 * The older bike-following map's message 0 (the user's position is known, or the refresh is due):
 * a new round finds the bike and the route to it, in place of the one before.
 */
public class TrackHandler extends Handler {
    private final TrackBikeActivity activity;

    public TrackHandler(TrackBikeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Other message codes, and a screen that is closing, are ignored.
        if (msg.what != 0 || activity.isFinishing()) {
            return;
        }
        RouteSearchTask previous = TrackBikeActivity.getRouteSearchTask(activity);
        if (previous != null) {
            // The round before is cancelled first, so two rounds never run side by side.
            previous.cancel();
        }
        RouteSearchTask task = new RouteSearchTask(activity);
        TrackBikeActivity.setRouteSearchTask(activity, task);
        task.start();
    }
}
