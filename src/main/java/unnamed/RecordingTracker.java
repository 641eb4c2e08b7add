package unnamed;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.view.record.TrackBikeActivity;

/**
 * The user's position on the older bike-following map (kept as the app's last position): the
 * first fix starts the first round; while the user records, each fix joins the recorded points,
 * and its speed is kept.
 */
public class RecordingTracker extends LocationTracker {
    private final TrackBikeActivity activity;

    public RecordingTracker(Context context, TrackBikeActivity activity, AMap map) {
        super(context, map);
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLocationChanged(AMapLocation location) {
        // A failed fix changes nothing, not even the kept position.
        if (location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            return;
        }
        LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
        // This is read before setMyLocation; afterwards every fix would look like a later one.
        boolean first = TrackBikeActivity.getMyLocation(activity) == null;
        ApplicationData.instance.setLatitude(position.latitude);
        ApplicationData.instance.setLongitude(position.longitude);
        TrackBikeActivity.setMyLocation(activity, position);
        TrackBikeActivity.setCurrentSpeed(activity, location.getSpeed());
        if (TrackBikeActivity.isTracking(activity)) {
            // Points join the list only while recording.
            TrackBikeActivity.getTrackPoints(activity).add(position);
        }
        // Message 0 goes out only on the first fix. If no handler is set at that moment, it is not
        // sent on later fixes.
        if (first && TrackBikeActivity.getHandler(activity) != null) {
            TrackBikeActivity.getHandler(activity).sendEmptyMessage(0);
        }
    }
}
