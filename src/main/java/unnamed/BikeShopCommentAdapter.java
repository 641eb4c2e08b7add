package unnamed;

import com.melravex.bicycle.entity.record.CommentPersonEntity;
import com.melravex.bicycle.view.square.bikeShop.BikeShopDetailsActivity;

import java.util.ArrayList;

/**
 * The comments of the older bike shop detail, in the detail's grid while its comment tab is open.
 */
public class BikeShopCommentAdapter extends CommentAdapter {

    /**
     * Behaves exactly as CommentAdapter; only the screen it belongs to is fixed here.
     */
    public BikeShopCommentAdapter(BikeShopDetailsActivity activity, ArrayList<CommentPersonEntity> comments) {
        super(activity, comments);
    }
}
