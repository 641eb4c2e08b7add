package unnamed;

import android.view.View;

import com.melravex.bicycle.view.square.activity.ActivityDetailActivity;

/**
 * The confirm button of the older activity detail's "delete your comment?": deletes the comment;
 * the result (107) takes it out of the list at the position.
 */
public class DeleteCommentListener implements View.OnClickListener {
    private final ActivityDetailActivity activity;
    private final int position;
    private final int commentId;
    private final ConfirmDialog dialog;

    public DeleteCommentListener(ActivityDetailActivity activity, int position, int commentId, ConfirmDialog dialog) {
        this.activity = activity;
        this.position = position;
        this.commentId = commentId;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The position is stored before the request goes out, so the 107 result can remove the
        // entry at it.
        ActivityDetailActivity.setCommentPosition(activity, position);
        ActivityDetailActivity.getActPresenter(activity).deleteComment(commentId);
    }
}
