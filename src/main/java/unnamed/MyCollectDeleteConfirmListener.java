package unnamed;

import android.view.View;

import com.melravex.bicycle.view.personal.activity.MyCollectActivity;

/**
 * The confirm button of "delete this collection?": closes the dialog and deletes it; the list
 * drops the item at the position when the server has deleted it.
 */
public class MyCollectDeleteConfirmListener implements View.OnClickListener {
    private final MyCollectActivity activity;
    private final ConfirmDialog dialog;
    private final int position;
    private final int id;

    public MyCollectDeleteConfirmListener(MyCollectActivity activity, ConfirmDialog dialog, int position, int id) {
        this.activity = activity;
        this.dialog = dialog;
        this.position = position;
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes at once, before the reply arrives.
        dialog.dismiss();
        // The position is stored before the delete starts. The handler removes the item at the
        // stored position when the reply comes.
        MyCollectActivity.setCurrentPosition(activity, position);
        MyCollectActivity.getLoader(activity).delete(id);
    }
}
