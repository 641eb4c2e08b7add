/*
 * Reacts only on the comment tab (tab 1). The account on the comment is compared with the
 * signed-in account, and only a match opens the delete dialog.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.melravex.bicycle.entity.record.CommentPersonEntity;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.view.square.bikeShop.BikeShopDetailsActivity;

/**
 * A long press on the user's own comment in the older bike shop detail offers it for deletion.
 */
public class BikeShopPicLongClickListener implements AdapterView.OnItemLongClickListener {
    private final BikeShopDetailsActivity activity;

    public BikeShopPicLongClickListener(BikeShopDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Returning false leaves the press unconsumed on the picture tab and for rows that are not
        // comments.
        if (BikeShopDetailsActivity.getSelectedTab(activity) != 1 || !(item instanceof CommentPersonEntity)) {
            return false;
        }
        CommentPersonEntity comment = (CommentPersonEntity) item;
        // A comment with no account (zh) never matches, so it is never offered for deletion.
        if (comment.getZh() != null && comment.getZh().equals(ApplicationData.instance.getAccount())) {
            BikeShopDetailsActivity.showDeleteCommentDialogFor(activity, comment);
        }
        // Returns true for every comment, own or not, so the long press counts as consumed either
        // way.
        return true;
    }
}
