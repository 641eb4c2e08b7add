package unnamed;

import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.view.custom.dialog.ConfirmListener;
import com.melravex.bicycle.view.newThings.BuildActActivity;

/**
 * The older activity form's "save the draft?" on leaving: saving keeps the form under the
 * account's draft key (account_newActEntity), which the form reads back once when opened again;
 * either answer closes the form.
 */
public class SaveDialogListener implements ConfirmListener {
    private final BuildActActivity activity;
    private final ConfirmDialog dialog;

    public SaveDialogListener(BuildActActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onConfirm() {
        // Keyed by account, so a draft is read back only under the account that saved it; the form
        // must read this same key.
        PrefsHelper.putString(activity, ApplicationData.instance.getAccount() + "_newActEntity",
                JsonUtils.toJson(activity.getActivityEntity()));
        activity.finish();
    }

    @Override
    public void onCancel() {
        // Leaving without saving does not touch any draft stored earlier.
        activity.finish();
    }
}
