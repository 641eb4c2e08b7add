package unnamed;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.melravex.bicycle.view.personal.activity.MyBikeShopActivity;

/**
 * The delete button of a row's swipe menu in the user's shops: asks before deleting that shop.
 */
public class BikeShopMenuItemClickListener implements SwipeMenuListView.OnMenuItemClickListener {
    private final MyBikeShopActivity activity;

    public BikeShopMenuItemClickListener(MyBikeShopActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMenuItemClick(int position, SwipeMenu menu, int index) {
        // The menu index is ignored: any item of the menu leads to the delete question for the row
        // at position.
        MyBikeShopActivity.showDeleteDialog(activity, position);
    }
}
