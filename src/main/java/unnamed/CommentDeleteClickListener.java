/*
 * Keeps the comment chosen when the dialog was built. A click closes the dialog first, then passes
 * that same comment to the detail request's deleteComment.
 */
package unnamed;

import android.view.View;

import com.melravex.bicycle.entity.record.CommentPersonEntity;
import com.melravex.bicycle.view.square.bikeShop.BikeShopDetailsActivity;

/**
 * The confirm button of the older bike shop detail's "delete this comment?": deletes it.
 */
public class CommentDeleteClickListener implements View.OnClickListener {
    private final BikeShopDetailsActivity activity;
    private final ConfirmDialog dialog;
    /**
     * Fixed at construction, so the click deletes this comment whatever the list shows by then.
     */
    private final CommentPersonEntity comment;

    public CommentDeleteClickListener(BikeShopDetailsActivity activity, ConfirmDialog dialog, CommentPersonEntity comment) {
        this.activity = activity;
        this.dialog = dialog;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        BikeShopDetailsActivity.getDetailRequest(activity).deleteComment(comment);
    }
}
