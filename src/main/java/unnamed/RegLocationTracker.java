package unnamed;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.melravex.bicycle.view.login.RegActivity;

/**
 * The older login screen's location: the city of each fix becomes the city a new account is
 * registered in.
 */
public class RegLocationTracker extends LocationTracker {
    private final RegActivity activity;

    public RegLocationTracker(RegActivity activity, RegActivity context, AMap map, long interval, int mode) {
        super(context, map, interval, mode);
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Failed fixes, and fixes with no city or an empty one, leave the city last set as it was.
        if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS
                && location.getCity() != null && !location.getCity().isEmpty()) {
            RegActivity.setCity(activity, location.getCity());
        }
    }
}
