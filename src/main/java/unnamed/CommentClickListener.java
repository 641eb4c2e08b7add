/*
 * Gets the item at the tapped position and acts only on a CommentPersonEntity, so rows holding
 * other items are ignored. A comment whose account (zh) equals the user's own account is skipped.
 * Any other comment opens the activity's input with "回复", the nickname and "：".
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.melravex.bicycle.entity.record.CommentPersonEntity;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.view.square.activity.ActivityDetailActivity;

/**
 * A tap on someone else's comment of the older activity detail opens the input to answer them
 * ("回复昵称：").
 */
public class CommentClickListener implements AdapterView.OnItemClickListener {
    private final ActivityDetailActivity activity;

    public CommentClickListener(ActivityDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof CommentPersonEntity) {
            CommentPersonEntity comment = (CommentPersonEntity) item;
            // A comment with no account counts as someone else's.
            if (comment.getZh() == null || !comment.getZh().equals(ApplicationData.instance.getAccount())) {
                ActivityDetailActivity.showInputDialog(activity, "回复" + comment.getNc() + "：");
            }
        }
    }
}
