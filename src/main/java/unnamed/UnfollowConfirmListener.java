/*
 * Confirms an unfollow. The click closes the dialog, then asks the activity's presenter to run
 * operation 102 on the row given at construction.
 */
package unnamed;

import android.view.View;

import com.melravex.bicycle.view.personal.friend.CareAndFansActivity;

/**
 * The confirm button of the follows and fans' "unfollow?": closes the dialog and unfollows the
 * person at the position (request 102).
 */
public class UnfollowConfirmListener implements View.OnClickListener {
    private final CareAndFansActivity activity;
    private final ConfirmDialog dialog;
    /**
     * The row's position, fixed when the dialog was built.
     */
    private final int position;

    public UnfollowConfirmListener(CareAndFansActivity activity, ConfirmDialog dialog, int position) {
        this.activity = activity;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        CareAndFansActivity.getPresenter(activity).operate(102, position);
    }
}
