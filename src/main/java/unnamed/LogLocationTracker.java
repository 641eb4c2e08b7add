package unnamed;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.melravex.bicycle.entity.record.NewFeelEntity;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.newThings.BuildLogActivity;

/**
 * Where the user of the older feel form is: each fix becomes the feel's point, and its city the
 * feel's place when the fix has one.
 */
public class LogLocationTracker extends LocationTracker {
    private final BuildLogActivity activity;

    public LogLocationTracker(Context context, BuildLogActivity activity, AMap map, long interval, int mode) {
        super(context, map, interval, mode);
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        NewFeelEntity feel = BuildLogActivity.getEntity(activity);
        // Before the form has its feel the fix is dropped, not kept. A later fix fills the feel
        // in.
        if (location.getErrorCode() != AMapLocation.LOCATION_SUCCESS || feel == null) {
            return;
        }
        feel.setWd(location.getLatitude());
        feel.setJd(location.getLongitude());
        // Without a city, the feel keeps its earlier place and the view its text, while the point
        // still moves to this fix.
        if (!ToastUtil.isEmpty(location.getCity())) {
            feel.setDd(location.getCity());
            BuildLogActivity.getPositionView(activity).setText(location.getCity());
        }
    }
}
