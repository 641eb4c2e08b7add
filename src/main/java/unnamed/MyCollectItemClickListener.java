/*
 * Opens the detail screen of a tapped collection. The collection's type code picks the screen, and
 * the collected object's id (getDxid) goes under that screen's extra key. An unknown type leaves
 * the intent null, so nothing starts.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.melravex.bicycle.entity.person.MyCollectEntity;
import com.melravex.bicycle.view.personal.activity.MyCollectActivity;
import com.melravex.bicycle.view.square.activity.ActivityDetailActivity;
import com.melravex.bicycle.view.square.bikeShop.BikeShopDetailsActivity;
import com.melravex.bicycle.view.square.mark.MarkDetailActivity;

/**
 * A tap on a collection opens what was collected, with the extras its screen reads elsewhere:
 * a landmark (3), an activity (5) or a bike shop (9). The footer row opens nothing.
 */
public class MyCollectItemClickListener implements AdapterView.OnItemClickListener {
    private final MyCollectActivity activity;

    public MyCollectItemClickListener(MyCollectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads through the view's adapter rather than the list, so a footer row yields an object
        // that is not a MyCollectEntity.
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof MyCollectEntity)) {
            return;
        }
        MyCollectEntity collect = (MyCollectEntity) item;
        Intent intent = null;
        switch (collect.getLx()) {
            case 3:
                intent = new Intent(activity, MarkDetailActivity.class);
                // Each target reads its own key: markID for a landmark, a_id for an activity, id
                // for a bike shop.
                intent.putExtra("markID", collect.getDxid());
                break;
            case 5:
                intent = new Intent(activity, ActivityDetailActivity.class);
                intent.putExtra("a_id", collect.getDxid());
                break;
            case 9:
                intent = new Intent(activity, BikeShopDetailsActivity.class);
                intent.putExtra("id", collect.getDxid());
                break;
        }
        if (intent != null) {
            activity.startActivity(intent);
        }
    }
}
