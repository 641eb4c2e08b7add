package unnamed;

import android.os.Handler;

import com.melravex.bicycle.view.record.TrackBikeActivity;

/**
 * The older bike-following map's refresh, fifteen seconds after a route is drawn: another round.
 */
public class TrackRefreshTask implements Runnable {
    private final TrackBikeActivity activity;

    public TrackRefreshTask(TrackBikeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The activity's handler may already be gone; then no further round is asked for.
        Handler handler = TrackBikeActivity.getHandler(activity);
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }
}
