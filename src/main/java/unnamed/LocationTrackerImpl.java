package unnamed;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.personal.line.NaviLineActivity;

/**
 * The route planner's location: each fix is the planner's position and city (the city its
 * searches look in) and goes to the planner, which turns its position mark with the map.
 */
public class LocationTrackerImpl extends LocationTracker {
    private final NaviLineActivity activity;

    public LocationTrackerImpl(NaviLineActivity context, NaviLineActivity activity, AMap map, long interval, int mode) {
        super(context, map, interval, mode);
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // The base class hands on failed and null fixes as well, so they are dropped here.
        if (activity == null || location == null || location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            return;
        }
        NaviLineActivity.setLocationPoint(activity, new LatLng(location.getLatitude(), location.getLongitude()));
        // An empty city keeps the one from an earlier fix. The planner's searches then stay in
        // that city while the point moves on.
        if (!ToastUtil.isEmpty(location.getCity())) {
            NaviLineActivity.setCity(activity, location.getCity());
        }
        NaviLineActivity.handleLocation(activity, location);
    }
}
