package unnamed;

import android.view.View;

import com.melravex.bicycle.view.personal.setting.SettingActivity;

/**
 * The confirm button of the settings' "log out?" dialog: closes the dialog and clears the
 * account's data (SettingActivity.runClearData), which ends in the log-out.
 */
public class LogoutConfirmClickListener implements View.OnClickListener {
    private final SettingActivity activity;
    private final ConfirmDialog dialog;

    public LogoutConfirmClickListener(SettingActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is gone before the clearing starts. The log-out that follows does not leave
        // it over the screen.
        dialog.dismiss();
        SettingActivity.runClearData(activity);
    }
}
