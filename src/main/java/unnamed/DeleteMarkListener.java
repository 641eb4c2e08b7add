/*
 * Closes the confirm dialog, then asks the landmark list's presenter to delete the landmark at the
 * position given when the dialog was built.
 */
package unnamed;

import android.view.View;

import com.melravex.bicycle.view.square.mark.MarkListActivity;

/**
 * The confirm button of the older landmark list's "delete this landmark?": deletes it.
 */
public class DeleteMarkListener implements View.OnClickListener {
    private final MarkListActivity activity;
    private final int position;
    private final ConfirmDialog dialog;

    public DeleteMarkListener(MarkListActivity activity, int position, ConfirmDialog dialog) {
        this.activity = activity;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The position is the one captured at construction; it is not looked up again in the list.
        MarkListActivity.getMarkPresenter(activity).delete(position);
    }
}
