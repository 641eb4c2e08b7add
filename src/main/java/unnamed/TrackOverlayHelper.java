package unnamed;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.melravex.bicycle.view.newThings.SelectPositionActivity;

/**
 * The markers of the older position screen: a tapped track point (a user's position of the day)
 * becomes the target that navigation leads to.
 */
public class TrackOverlayHelper extends TrackOverlay {
    private final SelectPositionActivity activity;

    public TrackOverlayHelper(Context context, SelectPositionActivity activity, AMap map) {
        super(context, map);
        this.activity = activity;
    }

    @Override
    public void onMarkerAction(int action, Marker marker) {
        // Only action 1 on a marker carrying an Integer (the track point's index) is taken. Other
        // markers and actions are ignored.
        if (action == 1 && marker.getObject() instanceof Integer) {
            SelectPositionActivity.setTrackIndex(activity, (Integer) marker.getObject());
            // The target is the tapped marker's own position.
            SelectPositionActivity.setTargetPosition(activity, marker.getPosition());
        }
    }
}
