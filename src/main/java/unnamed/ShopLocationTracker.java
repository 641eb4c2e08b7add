package unnamed;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.melravex.bicycle.R;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.view.newThings.BuildBikeShopActivity;
import com.melravex.bicycle.view.square.bikeShop.AroundBikeShopActivity;

/**
 * The user's position for the older shop screens. The nearby-shop screen takes the first fix (kept
 * as the app's last position) as its point, marks it and asks for the shops around it; a failed
 * fix is told in the list's footer. The new-shop form gets each fix as message 0, where it may fill
 * the shop's position.
 */
public class ShopLocationTracker extends LocationTracker {
    private AroundBikeShopActivity aroundShops;
    private BuildBikeShopActivity buildShop;

    /**
     * Each constructor sets only one screen. Whether buildShop is set decides which path a fix
     * takes.
     */
    public ShopLocationTracker(Context context, AroundBikeShopActivity activity, AMap map, long interval, int mode) {
        super(context, map, interval, mode);
        this.aroundShops = activity;
    }

    public ShopLocationTracker(Context context, BuildBikeShopActivity activity, AMap map, long interval, int mode) {
        super(context, map, interval, mode);
        this.buildShop = activity;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // The new-shop form keeps receiving fixes. A failed fix is dropped silently, and locating
        // does not stop.
        if (buildShop != null) {
            if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                // Message 0, with the location as obj.
                BuildBikeShopActivity.getHandler(buildShop).obtainMessage(0, location).sendToTarget();
            }
            return;
        }
        // The nearby-shop screen needs one fix, so locating stops before the result is checked. A
        // failure is not retried.
        stop();
        if (location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            // The loading dialog closes, and the failure shows in the list's footer.
            AroundBikeShopActivity.dismissLoadingFor(aroundShops);
            AroundBikeShopActivity.getTipHelper(aroundShops).showMessage("定位失败");
            return;
        }
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        // Kept app-wide as well as on the screen.
        ApplicationData.instance.setLatitude(latitude);
        ApplicationData.instance.setLongitude(longitude);
        AroundBikeShopActivity.setLatitude(aroundShops, latitude);
        AroundBikeShopActivity.setLongitude(aroundShops, longitude);
        MapController map = AroundBikeShopActivity.getMapManager(aroundShops);
        // Zoom 15 around the user. The user's marker is raised above the shop markers.
        map.moveCamera(new LatLng(latitude, longitude), 15f);
        map.addMarker(latitude, longitude, R.drawable.icon_map_myposition).setToTop();
        // Longitude comes before latitude here.
        AroundBikeShopActivity.getShopRequest(aroundShops).requestShops(longitude, latitude);
    }
}
