package unnamed;

import android.content.Intent;
import android.view.View;

import com.melravex.bicycle.view.personal.activity.MonthTaskActivity;
import com.melravex.bicycle.view.personal.setting.BindingDriveActivity;

/**
 * The confirm button of the month task's "bind a terminal?" prompt: opens the terminal binding
 * in place of the month task, which has no bike to show.
 */
public class BindTerminalListener implements View.OnClickListener {
    private final MonthTaskActivity activity;
    private final ConfirmDialog dialog;

    public BindTerminalListener(MonthTaskActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Closed before the activity finishes, so its window does not outlive the activity it
        // belongs to.
        dialog.dismiss();
        activity.startActivity(new Intent(activity, BindingDriveActivity.class));
        // Finishing takes the month task off the back stack, so going back from the binding does
        // not return to it.
        activity.finish();
    }
}
