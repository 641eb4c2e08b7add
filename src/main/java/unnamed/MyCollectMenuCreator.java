/*
 * Fills each swipe menu the list asks for with a single delete item. The activity serves both as
 * the item's context and, through its static helper, as the source of the item's width in pixels.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.melravex.bicycle.R;
import com.melravex.bicycle.view.personal.activity.MyCollectActivity;

/**
 * The swipe menu of a collection's row: one red delete button, 75 dp wide.
 */
public class MyCollectMenuCreator implements SwipeMenuCreator {
    private final MyCollectActivity activity;

    public MyCollectMenuCreator(MyCollectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void create(SwipeMenu menu) {
        SwipeMenuItem delete = new SwipeMenuItem(activity);
        delete.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
        // SwipeMenuItem takes its width in pixels, so 75 dp goes through the activity's dpToPx
        // helper first.
        delete.setWidth(MyCollectActivity.dpToPx(activity, 75));
        delete.setIcon(R.drawable.ic_delete);
        menu.addMenuItem(delete);
    }
}
