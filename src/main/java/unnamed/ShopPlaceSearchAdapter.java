package unnamed;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.melravex.bicycle.view.square.bikeShop.AroundBikeShopActivity;

/**
 * The shops' markers on the older nearby-shop map: a tapped shop's window shows its name and a
 * "详情" button; the button or the name opens the shop (the marker's snippet is its id).
 */
public class ShopPlaceSearchAdapter extends PlaceSearchAdapter {
    private final AroundBikeShopActivity activity;

    public ShopPlaceSearchAdapter(Context context, AroundBikeShopActivity activity, AMap map) {
        super(context, map);
        this.activity = activity;
    }

    @Override
    public void onMarkerSelected(Marker marker) {
        // Action 0 carries the "详情" button.
        fillInfoWindow(marker.getTitle(), 0, "详情");
    }

    @Override
    public void onActionClicked(Marker marker, int action) {
        // The action is not checked: the button and the name both open the shop. A marker with no
        // snippet opens nothing.
        if (marker != null && marker.getSnippet() != null) {
            // The snippet must be a decimal id, or parseInt throws.
            AroundBikeShopActivity.openShopDetailsFrom(activity, Integer.parseInt(marker.getSnippet()));
        }
    }
}
