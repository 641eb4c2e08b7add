/*
 * Plans routes for the older map screens through the shared AMapNavi instance. The constructor
 * registers this object as the navigation listener, so a subclass receives the results in the
 * callbacks it overrides. calculateRoute only starts the planning, and the result always arrives
 * later through those callbacks.
 */
package unnamed;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;
import com.melravex.bicycle.map.NaviListenerAdapter;

import java.util.Collections;

/**
 * Route planning of the older map screens through AMap navigation: a screen's subclass asks for
 * a route and hears the result in the navigation callbacks it overrides
 * (onCalculateRouteSuccess, then getNaviPath() holds the route; onCalculateRouteFailure).
 */
public abstract class CompassHelper extends NaviListenerAdapter {
    protected final AMapNavi navi;

    public CompassHelper(Context context) {
        navi = AMapNavi.getInstance(context);
        // Registering itself means the subclass's overrides are the ones that receive the planning
        // results.
        navi.setAMapNaviListener(this);
    }

    /** Plans a route from start to end: type 0 a walking route, any other a driving route. */
    public void calculateRoute(int type, LatLng start, LatLng end) {
        NaviLatLng from = new NaviLatLng(start.latitude, start.longitude);
        NaviLatLng to = new NaviLatLng(end.latitude, end.longitude);
        if (type == 0) {
            navi.calculateWalkRoute(from, to);
        } else {
            // Driving takes lists of start and end points; null passes no way points, and
            // DrivingDefault selects the planning strategy.
            navi.calculateDriveRoute(Collections.singletonList(from), Collections.singletonList(to), null,
                    AMapNavi.DrivingDefault);
        }
    }

    /** Stops planning and guidance for good; no more callbacks come. */
    public void release() {
        // Destroys the shared navigation instance obtained in the constructor, so this helper
        // should not plan again afterwards.
        navi.destroy();
    }

    public void stop() {
        release();
    }
}
