package unnamed;

import android.view.View;

import com.melravex.bicycle.view.personal.activity.MyBikeShopActivity;
import com.melravex.bicycle.view.square.mark.MarkDetailActivity;

/**
 * The confirm button of "delete this shop?" in the user's shop list: closes the dialog and deletes
 * the shop at the position; the loader's result reaches the list's handler as message 103. In the
 * landmark detail's "delete your comment?": deletes the comment, whose result (104) takes it out
 * of the list at the position.
 */
public class DeleteConfirmListener implements View.OnClickListener {
    private MyBikeShopActivity myShops;
    private MarkDetailActivity markDetail;
    private final ConfirmDialog dialog;
    private final int position;
    /**
     * Stays 0 on the shop path, where only the position is used.
     */
    private int commentId;

    public DeleteConfirmListener(MyBikeShopActivity activity, ConfirmDialog dialog, int position) {
        this.myShops = activity;
        this.dialog = dialog;
        this.position = position;
    }

    public DeleteConfirmListener(MarkDetailActivity activity, int position, int commentId, ConfirmDialog dialog) {
        this.markDetail = activity;
        this.dialog = dialog;
        this.position = position;
        this.commentId = commentId;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Only the landmark-detail constructor sets markDetail; the shop constructor leaves it
        // null, so a shop delete falls through to the last line.
        if (markDetail != null) {
            // The index is stored before the request, so the 104 result removes the right entry.
            MarkDetailActivity.setSelectedCommentIndex(markDetail, position);
            MarkDetailActivity.getMarkPresenter(markDetail).deleteComment(commentId);
            return;
        }
        // Here the list position itself, not an id, names the shop to delete.
        MyBikeShopActivity.getLoader(myShops).delete(position);
    }
}
