package unnamed;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.melravex.bicycle.view.newThings.BuildMarkActivity;

/**
 * Where the user of the older landmark form is: each fix goes to the form's handler as message 0,
 * where it may fill the landmark's position.
 */
public class MarkLocationTracker extends LocationTracker {
    private final BuildMarkActivity activity;

    public MarkLocationTracker(Context context, BuildMarkActivity activity, AMap map, long interval, int mode) {
        super(context, map, interval, mode);
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Failed fixes are dropped, so the handler's message 0 always carries a successful
        // AMapLocation.
        if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            BuildMarkActivity.getHandler(activity).obtainMessage(MarkMessageHandler.LOCATION, location).sendToTarget();
        }
    }
}
