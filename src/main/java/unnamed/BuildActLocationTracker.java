package unnamed;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.melravex.bicycle.entity.activity.ActivityEntity;
import com.melravex.bicycle.view.newThings.BuildActActivity;

/**
 * Where the organiser of the older activity form is: each fix becomes the activity's creator
 * position (cjrdz the address, cjrjd and cjrwd the point).
 */
public class BuildActLocationTracker extends LocationTracker {
    private final BuildActActivity activity;

    public BuildActLocationTracker(Context context, BuildActActivity activity, AMap map, long interval, int mode) {
        super(context, map, interval, mode);
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Failed fixes are ignored, so the last good position stays on the entity.
        if (location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            return;
        }
        ActivityEntity entity = activity.getActivityEntity();
        // Before the form has its entity, fixes are dropped, not kept for later.
        if (entity != null) {
            entity.setCjrdz(location.getAddress());
            // jd takes the longitude and wd the latitude.
            entity.setCjrjd(location.getLongitude());
            entity.setCjrwd(location.getLatitude());
        }
    }
}
