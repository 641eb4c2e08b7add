package unnamed;

import android.view.View;

import com.melravex.bicycle.view.record.details.RecordDetailsActivity;

/**
 * The confirm button of the older record detail's "delete your comment?": deletes the comment;
 * the result takes it out of the list at the position.
 */
public class DeleteCommentClickListener implements View.OnClickListener {
    private final RecordDetailsActivity activity;
    private final int position;
    private final int commentId;
    private final ConfirmDialog dialog;

    public DeleteCommentClickListener(RecordDetailsActivity activity, int position, int commentId, ConfirmDialog dialog) {
        this.activity = activity;
        this.position = position;
        this.commentId = commentId;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes first, whatever the request's outcome turns out to be.
        dialog.dismiss();
        // The index is stored before the delete goes out, so the result handling knows which entry
        // to take out.
        RecordDetailsActivity.setSelectedIndex(activity, position);
        RecordDetailsActivity.getDataLoader(activity).deleteComment(commentId);
    }
}
