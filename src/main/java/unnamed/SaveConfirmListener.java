package unnamed;

import android.view.View;

import com.melravex.bicycle.view.personal.line.NaviLineActivity;

/**
 * The confirm button of the route planner's "save the route": takes the route's description and
 * whether it is also posted to the riders' circle, then screenshots the route to save with it.
 */
public class SaveConfirmListener implements View.OnClickListener {
    private final NaviLineActivity activity;
    private final ConfirmDialog dialog;

    public SaveConfirmListener(NaviLineActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog's text and check are read after it closes, from the same dialog object.
        dialog.dismiss();
        NaviLineActivity.setRouteName(activity, dialog.getInputText());
        NaviLineActivity.setShareToCircle(activity, dialog.isChecked());
        // The screenshot comes last, so the route is saved with the name and share flag already
        // set.
        NaviLineActivity.takeScreenshot(activity);
    }
}
