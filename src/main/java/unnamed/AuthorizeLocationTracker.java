/*
 * Gets a position for the authorization screen. The first successful fix stops locating, is stored
 * as the app's position and the screen's position, and is given to the "to me" adapter. Only after
 * that is page 0 of "authorized to me" requested, so its rows can show distances.
 */
package unnamed;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.view.personal.friend.AuthorizeActivity;

/**
 * The authorization screen's location, used while the app knows none: the first fix becomes the
 * app's and the list's position, then "authorized to me" is asked for; locating then stops.
 */
public class AuthorizeLocationTracker extends LocationTracker {
    private final AuthorizeActivity activity;

    public AuthorizeLocationTracker(AuthorizeActivity context, AuthorizeActivity activity, AMap map, int interval, int mode) {
        super(context, map, interval, mode);
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Failed fixes are ignored and locating goes on until one succeeds.
        if (activity == null || location == null || location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            return;
        }
        // Stopping first keeps later fixes from requesting the list again.
        stop();
        LatLng here = new LatLng(location.getLatitude(), location.getLongitude());
        // The app-wide position is updated as well, so other screens can use this fix.
        ApplicationData.instance.setLatitude(here.latitude);
        ApplicationData.instance.setLongitude(here.longitude);
        AuthorizeActivity.setCurrentLocation(activity, here);
        AuthorizeActivity.getAdapterToMe(activity).setLocation(here);
        // The adapter already has the location when this page arrives, so its rows can show
        // distances.
        AuthorizeActivity.requestToMePage(activity, 0);
    }
}
