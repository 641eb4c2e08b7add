package unnamed;

import android.view.View;

import com.melravex.bicycle.view.personal.line.NaviLineActivity;

/**
 * The confirm button of the route planner's "clear the route?": closes the dialog and takes the
 * route's points and lines off the map.
 */
public class ClearConfirmListener implements View.OnClickListener {
    private final NaviLineActivity activity;
    private final ConfirmDialog dialog;

    public ClearConfirmListener(NaviLineActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Closed first, so the dialog is gone even if clearing the map throws.
        dialog.dismiss();
        NaviLineActivity.clearRoute(activity);
    }
}
