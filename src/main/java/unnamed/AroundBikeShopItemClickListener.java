package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.melravex.bicycle.entity.bikeShop.AroundBikeShopEntity;
import com.melravex.bicycle.view.square.bikeShop.AroundBikeShopActivity;

/**
 * A tap on a shop of the older nearby-shop list opens its detail; the footer opens nothing.
 */
public class AroundBikeShopItemClickListener implements AdapterView.OnItemClickListener {
    private final AroundBikeShopActivity activity;

    public AroundBikeShopItemClickListener(AroundBikeShopActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // The footer's row is no shop entity, so a tap on it, or on a null item, opens nothing.
        if (item instanceof AroundBikeShopEntity) {
            AroundBikeShopActivity.openShopDetailsFrom(activity, ((AroundBikeShopEntity) item).getId());
        }
    }
}
