package unnamed;

import android.view.View;

import com.melravex.bicycle.view.personal.setting.UpdateInfoActivity;

/**
 * The "log out" button of the profile screen's third-party login note: closes the note and logs
 * out as the settings do (chat signed out, then the login screen), so the user can sign in again
 * with the account's password.
 */
public class LogoutClickListener implements View.OnClickListener {
    private final UpdateInfoActivity activity;
    private final ConfirmDialog dialog;

    public LogoutClickListener(UpdateInfoActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The note closes before the spinner opens, so the two never show together.
        dialog.dismiss();
        LoadingDialog2 loading = new LoadingDialog2(activity, "数据清理中...");
        // The spinner goes to the callback, so the clearing's end can close it.
        DataCleaner.getInstance().clean(new ClearDataCallback(activity, loading));
    }
}
