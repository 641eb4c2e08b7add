/*
 * Works like the activity detail's comment tap, but for the record detail. Only on tab 0, the
 * comment tab, does a tap on someone else's comment entity open the comment input, with "回复", the
 * nickname and "：" as its prompt.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.melravex.bicycle.entity.record.CommentPersonEntity;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.view.record.details.RecordDetailsActivity;

/**
 * A tap on someone else's comment of the older record detail (the comment tab) opens the input to
 * answer them ("回复昵称：").
 */
public class CommentItemClickListener implements AdapterView.OnItemClickListener {
    private final RecordDetailsActivity activity;

    public CommentItemClickListener(RecordDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // The tab is checked first, so on any other tab a tap does nothing, even on a comment
        // entity.
        if (RecordDetailsActivity.getCurrentTab(activity) == 0 && item instanceof CommentPersonEntity) {
            CommentPersonEntity comment = (CommentPersonEntity) item;
            // A comment with no account counts as someone else's, so it can be answered.
            if (comment.getZh() == null || !comment.getZh().equals(ApplicationData.instance.getAccount())) {
                RecordDetailsActivity.showCommentInput(activity, "回复" + comment.getNc() + "：");
            }
        }
    }
}
