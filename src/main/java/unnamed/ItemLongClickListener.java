package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.melravex.bicycle.entity.record.CommentPersonEntity;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.view.square.mark.MarkDetailActivity;

/**
 * A long press on a comment of the older landmark detail: the user's own comment is offered for
 * deletion (its position and id).
 */
public class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    private final MarkDetailActivity activity;

    public ItemLongClickListener(MarkDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof CommentPersonEntity)) {
            // Rows that aren't comments, such as headers or footers, leave the press unhandled.
            return false;
        }
        CommentPersonEntity comment = (CommentPersonEntity) item;
        if (comment.getZh() != null && comment.getZh().equals(ApplicationData.instance.getAccount())) {
            MarkDetailActivity.showDeleteCommentDialogFor(activity, position, comment.getId());
        }
        // Any comment row consumes the press, even one that isn't the user's, so no ordinary click
        // follows it.
        return true;
    }
}
