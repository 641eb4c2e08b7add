/*
 * Accepts the first successful location fix for the trace screen. It stores the fix as the
 * app-wide latitude and longitude and hands it to the activity as its current point. It then
 * clears the activity's locating flag and asks the activity to show the position.
 */
package unnamed;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.view.personal.friend.MyTraceActivity;

/**
 * The trace screen's phone location: a fix becomes the app's known position and is shown on the
 * map; locating then stops.
 */
public class TraceLocationTracker extends LocationTracker {
    private final MyTraceActivity activity;

    /**
     * Both arguments are trace screens: context goes to the base tracker, and activity is the one
     * the fix is reported to.
     */
    public TraceLocationTracker(MyTraceActivity context, MyTraceActivity activity, AMap map) {
        super(context, map);
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // A missing activity, a null fix or any error code returns before stop(), so locating is
        // not stopped by that fix.
        if (activity == null || location == null || location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            return;
        }
        // Stopped before the updates below, so locating ends with the first accepted fix.
        stop();
        ApplicationData.instance.setLatitude(location.getLatitude());
        ApplicationData.instance.setLongitude(location.getLongitude());
        MyTraceActivity.setCurrentLatLng(activity, new LatLng(location.getLatitude(), location.getLongitude()));
        MyTraceActivity.setLocating(activity, false);
        MyTraceActivity.callShowCurrentPosition(activity);
    }
}
