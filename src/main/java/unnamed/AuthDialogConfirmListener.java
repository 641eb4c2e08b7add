package unnamed;

import android.view.View;

import com.melravex.bicycle.view.square.AuthSearchActivity;

/**
 * The confirm button of the older authorisation search's question: type 1 lets the user chosen
 * see the user's bike.
 */
public class AuthDialogConfirmListener implements View.OnClickListener {
    private final AuthSearchActivity activity;
    private final ConfirmDialog dialog;
    private final int type;

    public AuthDialogConfirmListener(AuthSearchActivity activity, ConfirmDialog dialog, int type) {
        this.activity = activity;
        this.dialog = dialog;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes for every type; only type 1 does anything more.
        dialog.dismiss();
        // Acts only while a person is still selected, and passes that person's account.
        if (type == 1 && AuthSearchActivity.getSelectedPerson(activity) != null) {
            AuthSearchActivity.getSearchTask(activity).authorize(AuthSearchActivity.getSelectedPerson(activity).getZh());
        }
    }
}
