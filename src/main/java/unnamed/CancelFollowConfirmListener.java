package unnamed;

import android.view.View;

import com.melravex.bicycle.view.personal.activity.PersonListActivity;

/**
 * The confirm button of the user search's "unfollow?": closes the dialog and unfollows the
 * person at the position (request 102).
 */
public class CancelFollowConfirmListener implements View.OnClickListener {
    private final PersonListActivity activity;
    private final ConfirmDialog dialog;
    private final int position;

    public CancelFollowConfirmListener(PersonListActivity activity, ConfirmDialog dialog, int position) {
        this.activity = activity;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // 102 is the same unfollow request the bike friends use. The person is named by their
        // position in the results when the dialog was made.
        PersonListActivity.getPresenter(activity).requestFollow(102, position);
    }
}
