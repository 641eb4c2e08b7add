/*
 * One listener serves two screens. The constructor used sets one of the two fields and leaves the
 * other null. A long press on a non-comment item returns false, so the press is passed on. Any
 * comment item consumes the press, whether or not a delete dialog opens.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.melravex.bicycle.entity.record.CommentPersonEntity;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.view.record.details.RecordDetailsActivity;
import com.melravex.bicycle.view.square.activity.ActivityDetailActivity;

/**
 * A long press on a comment of the older activity or record detail (its comment tab): the user's
 * own comment is offered for deletion (its position and id).
 */
public class CommentLongClickListener implements AdapterView.OnItemLongClickListener {
    private ActivityDetailActivity activityDetail;
    private RecordDetailsActivity recordDetail;

    public CommentLongClickListener(ActivityDetailActivity activity) {
        this.activityDetail = activity;
    }

    public CommentLongClickListener(RecordDetailsActivity activity) {
        this.recordDetail = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof CommentPersonEntity)) {
            return false;
        }
        CommentPersonEntity comment = (CommentPersonEntity) item;
        // Only the record detail has tabs here, so for the activity detail praiseTab is always
        // false.
        boolean praiseTab = recordDetail != null && RecordDetailsActivity.getCurrentTab(recordDetail) != 0;
        // The dialog opens only for a comment whose account is non-null and equal to the user's
        // own. It receives the row position and the comment id.
        if (!praiseTab && comment.getZh() != null && comment.getZh().equals(ApplicationData.instance.getAccount())) {
            if (activityDetail != null) {
                activityDetail.showDeleteCommentDialog(position, comment.getId());
            } else {
                recordDetail.showDeleteCommentDialog(position, comment.getId());
            }
        }
        return true;
    }
}
