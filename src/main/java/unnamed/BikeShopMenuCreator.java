/*
 * Builds the swipe menu for each row of the user's shops. The menu holds a single delete item,
 * which BikeShopMenuItemClickListener handles.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.melravex.bicycle.R;
import com.melravex.bicycle.view.personal.activity.MyBikeShopActivity;

/**
 * The swipe menu of a row of the user's shops: one red delete button, 75 dp wide.
 */
public class BikeShopMenuCreator implements SwipeMenuCreator {
    private final MyBikeShopActivity activity;

    public BikeShopMenuCreator(MyBikeShopActivity activity) {
        this.activity = activity;
    }

    @Override
    public void create(SwipeMenu menu) {
        SwipeMenuItem delete = new SwipeMenuItem(activity);
        // Red from its hex channels.
        delete.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
        // dpToPx turns 75 dp into pixels, so the button keeps the same physical width at every
        // screen density.
        delete.setWidth(MyBikeShopActivity.dpToPx(activity, 75));
        delete.setIcon(R.drawable.ic_delete);
        menu.addMenuItem(delete);
    }
}
