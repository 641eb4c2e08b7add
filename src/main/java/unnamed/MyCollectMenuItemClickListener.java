/*
 * Turns a tap on the swipe menu's button into a delete prompt. It looks up the tapped row's
 * collection in the activity's item list and passes that collection's bt, the row position and its
 * id to the activity's dialog.
 */
package unnamed;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.melravex.bicycle.entity.person.MyCollectEntity;
import com.melravex.bicycle.view.personal.activity.MyCollectActivity;

/**
 * The delete button of a collection's swipe menu: asks before deleting it.
 */
public class MyCollectMenuItemClickListener implements SwipeMenuListView.OnMenuItemClickListener {
    private final MyCollectActivity activity;

    public MyCollectMenuItemClickListener(MyCollectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMenuItemClick(int position, SwipeMenu menu, int index) {
        // The position indexes the activity's item list directly, so that list must stay in the
        // adapter's row order; the cast expects every item to be a MyCollectEntity.
        MyCollectEntity item = (MyCollectEntity) MyCollectActivity.getItems(activity).get(position);
        MyCollectActivity.showDeleteDialog(activity, item.getBt(), position, item.getId());
    }
}
