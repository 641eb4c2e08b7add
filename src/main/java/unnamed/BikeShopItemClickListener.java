package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.melravex.bicycle.entity.bikeShop.AroundBikeShopEntity;
import com.melravex.bicycle.view.personal.activity.MyBikeShopActivity;

/**
 * A tap on one of the user's shops opens its details; the footer row opens nothing.
 */
public class BikeShopItemClickListener implements AdapterView.OnItemClickListener {
    private final MyBikeShopActivity activity;

    public BikeShopItemClickListener(MyBikeShopActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition accounts for header and footer rows; the footer's item is not a shop,
        // so the check skips it.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof AroundBikeShopEntity) {
            MyBikeShopActivity.openDetails(activity, ((AroundBikeShopEntity) item).getId());
        }
    }
}
