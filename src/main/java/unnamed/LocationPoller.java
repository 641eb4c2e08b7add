package unnamed;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.newThings.SelectPositionActivity;

/**
 * The user's position on the older position screen (kept as the app's last position). In the
 * picker (mode 1) the fix is also the position picked, with its city. The fix's address, or the
 * address looked up for it, then goes on as the screen's resolved address. Without a route to
 * follow only the first fix is taken.
 */
public class LocationPoller extends LocationTracker {
    private final SelectPositionActivity activity;

    public LocationPoller(Context context, SelectPositionActivity activity, AMap map) {
        super(context, map);
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Route mode 0 means there is no route to follow, so the first fix ends locating. In other
        // modes locating runs on, and every fix repeats the steps below.
        if (SelectPositionActivity.getRouteMode(activity) == 0) {
            stop();
        }
        // This check comes after the stop. A failed first fix in mode 0 therefore also ends
        // locating, and only the toast remains.
        if (location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            SelectPositionActivity.hideLoading(activity);
            ToastUtil.show(activity, "定位失败");
            return;
        }
        LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
        ApplicationData.instance.setLatitude(position.latitude);
        ApplicationData.instance.setLongitude(position.longitude);
        SelectPositionActivity.setMyPosition(activity, position);
        // Only the picker (mode 1) takes the fix as the picked position. Other modes keep their
        // pick and only move the user's own position.
        if (SelectPositionActivity.getMode(activity) == 1) {
            SelectPositionActivity.setLatitude(activity, position.latitude);
            SelectPositionActivity.setLongitude(activity, position.longitude);
            SelectPositionActivity.setCity(activity, location.getCity());
        }
        // The fix's own address is used when it has one. An empty address costs a reverse-geocode
        // lookup instead.
        if (!ToastUtil.isEmpty(location.getAddress())) {
            SelectPositionActivity.onAddressResolved(activity, location.getAddress());
        } else {
            SelectPositionActivity.reverseGeocode(activity, position);
        }
    }
}
