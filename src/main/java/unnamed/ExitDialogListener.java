package unnamed;

import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.view.custom.dialog.ConfirmListener;
import com.melravex.bicycle.view.newThings.BuildLogActivity;

/**
 * The older feel form's "save the data?" on leaving: saving keeps the feel under the account's
 * draft key (account_newFeel), which the form reads back once when opened again; either answer
 * closes the form.
 */
public class ExitDialogListener implements ConfirmListener {
    private final BuildLogActivity activity;
    private final ConfirmDialog dialog;

    public ExitDialogListener(BuildLogActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onConfirm() {
        // The key joins the account with "_newFeel" (account "abc" gives "abc_newFeel"), so each
        // account keeps its own draft.
        PrefsHelper.putString(activity, ApplicationData.instance.getAccount() + "_newFeel",
                JsonUtils.toJson(BuildLogActivity.getEntity(activity)));
        activity.finish();
    }

    @Override
    public void onCancel() {
        // Leaving without saving does not touch a draft saved earlier.
        activity.finish();
    }
}
