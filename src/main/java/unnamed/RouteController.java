/*
 * Base for screens that plan routes through CompassHelper's calculateRoute and keep the type they
 * asked for last.
 */
package unnamed;

import android.content.Context;

import com.amap.api.maps.model.LatLng;

/**
 * Route planning of the older position screen: planRoute asks for a walking (type 0) or driving
 * (type 1) route; a subclass hears the result.
 */
public abstract class RouteController extends CompassHelper {
    /** The type of the route asked for last. */
    protected int routeType;

    public RouteController(Context context) {
        super(context);
    }

    public void planRoute(int type, LatLng start, LatLng end) {
        // The type is stored before calculateRoute, so a subclass handling the result can read
        // which type was asked for.
        routeType = type;
        calculateRoute(type, start, end);
    }
}
