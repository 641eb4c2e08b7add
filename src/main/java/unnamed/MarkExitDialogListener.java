package unnamed;

import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.view.custom.dialog.ConfirmListener;
import com.melravex.bicycle.view.newThings.BuildMarkActivity;

/**
 * The older landmark form's "save the draft?" on leaving: saving keeps the landmark under the
 * account's draft key (account_newMark), which the form reads back once when opened again; either
 * answer closes the form.
 */
public class MarkExitDialogListener implements ConfirmListener {
    private final BuildMarkActivity activity;
    private final ConfirmDialog dialog;

    public MarkExitDialogListener(BuildMarkActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onConfirm() {
        // The key includes the account, so a draft saved by one account is not read back under
        // another. The draft is written before the form closes.
        PrefsHelper.putString(activity, ApplicationData.instance.getAccount() + "_newMark",
                JsonUtils.toJson(BuildMarkActivity.getMarkEntity(activity)));
        activity.finish();
    }

    @Override
    public void onCancel() {
        activity.finish();
    }
}
