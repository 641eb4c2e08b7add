/*
 * Closes the dialog, then turns the code fixed at construction into a presenter call: 1 becomes
 * CANCEL_APPLY and 2 becomes END. With any other code the click only closes the dialog.
 */
package unnamed;

import android.view.View;

import com.melravex.bicycle.view.square.activity.ActivityDetailActivity;

/**
 * The confirm button of the older activity detail's questions: 1 cancels the user's sign-up, 2
 * ends the activity (its organiser).
 */
public class ConfirmActionListener implements View.OnClickListener {
    private final ActivityDetailActivity activity;
    private final ConfirmDialog dialog;
    /**
     * Chosen when the dialog is built, so each dialog's button always makes the same request.
     */
    private final int request;

    public ConfirmActionListener(ActivityDetailActivity activity, ConfirmDialog dialog, int request) {
        this.activity = activity;
        this.dialog = dialog;
        this.request = request;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        ActPresenter presenter = ActivityDetailActivity.getActPresenter(activity);
        if (request == 1) {
            presenter.request(ActPresenter.CANCEL_APPLY);
        } else if (request == 2) {
            presenter.request(ActPresenter.END);
        }
    }
}
