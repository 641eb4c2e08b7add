package unnamed;

import android.view.View;

import com.melravex.bicycle.view.personal.setting.BindingDriveActivity;

/**
 * The confirm button of "bind / unbind this terminal?": closes the dialog and sends the request
 * (action 0 binds, 1 unbinds the terminal of the id).
 */
public class UnbindClickListener implements View.OnClickListener {
    private final BindingDriveActivity activity;
    private final ConfirmDialog dialog;
    private final String terminalId;
    private final int action;

    public UnbindClickListener(BindingDriveActivity activity, ConfirmDialog dialog, String terminalId, int action) {
        this.activity = activity;
        this.dialog = dialog;
        this.terminalId = terminalId;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed first. The request then goes out with action 0 to bind or 1 to
        // unbind.
        dialog.dismiss();
        BindingDriveActivity.requestSubmitTerminal(activity, terminalId, action);
    }
}
