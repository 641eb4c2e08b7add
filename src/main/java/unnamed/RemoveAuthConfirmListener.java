/*
 * Confirms taking back a friend's position authorization. It closes the confirm dialog, stores a
 * new loading dialog on the AuthorizeActivity, and asks the activity's data repository to cancel
 * the authorization for the account given at construction.
 */
package unnamed;

import android.view.View;

import com.melravex.bicycle.view.personal.friend.AuthorizeActivity;

/**
 * The confirm button of "stop letting this friend see your position?": closes the dialog and takes
 * the authorization back.
 */
public class RemoveAuthConfirmListener implements View.OnClickListener {
    private final AuthorizeActivity activity;
    private final String account;
    private final ConfirmDialog dialog;

    public RemoveAuthConfirmListener(AuthorizeActivity activity, String account, ConfirmDialog dialog) {
        this.activity = activity;
        this.account = account;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        AuthorizeActivity.setLoadingDialog(activity, new LoadingDialog2(activity, "正在提交…"));
        AuthorizeActivity.getDataRepository(activity).cancel(account);
    }
}
