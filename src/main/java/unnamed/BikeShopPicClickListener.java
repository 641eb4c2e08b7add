package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.melravex.bicycle.entity.record.CommentPersonEntity;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.view.SkimImagesActivity;
import com.melravex.bicycle.view.square.bikeShop.BikeShopDetailsActivity;

/**
 * A tap in the older bike shop detail's grid: on the picture tab it opens the pictures at the one
 * tapped; on the comment tab, someone else's comment opens the input to answer them.
 */
public class BikeShopPicClickListener implements AdapterView.OnItemClickListener {
    private final BikeShopDetailsActivity activity;

    public BikeShopPicClickListener(BikeShopDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Tab 0 is the picture tab. There, every tapped position opens the viewer, whatever the
        // item is.
        if (BikeShopDetailsActivity.getSelectedTab(activity) == 0) {
            Intent intent = new Intent(activity, SkimImagesActivity.class);
            intent.putExtra("position", position);
            // The viewer treats position as an index into the detail's picture list, so the grid
            // must list the pictures in that same order.
            intent.putStringArrayListExtra("pathList", BikeShopDetailsActivity.getShopDetail(activity).getPic_array());
            activity.startActivity(intent);
        } else if (item instanceof CommentPersonEntity) {
            CommentPersonEntity comment = (CommentPersonEntity) item;
            // A comment with no account (null zh) counts as someone else's. The user's own
            // comments open nothing on tap; a long press offers them for deletion.
            if (comment.getZh() == null || !comment.getZh().equals(ApplicationData.instance.getAccount())) {
                BikeShopDetailsActivity.showCommentInputFor(activity, "回复" + comment.getNc() + "：");
            }
        }
    }
}
