package unnamed;

import com.melravex.bicycle.view.newThings.SelectPositionActivity;

/**
 * While the older position screen guides the user (a route mode is set), the route drawn is
 * planned again from where the user is now, fifteen seconds after it was drawn.
 */
public class TimeoutTask implements Runnable {
    private final SelectPositionActivity activity;

    public TimeoutTask(SelectPositionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A finishing screen or a route mode of 0 or less means guiding has stopped, so a late run
        // redraws nothing.
        if (!activity.isFinishing() && SelectPositionActivity.getRouteMode(activity) > 0) {
            SelectPositionActivity.updateRoute(activity);
        }
    }
}
