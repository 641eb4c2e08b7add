/*
 * Each successful location fix is stored on the team-mate screen as a LatLng, and the first one
 * also adds the user's direction marker; the base tracker gets the map, interval and mode given.
 */
package unnamed;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.melravex.bicycle.R;
import com.melravex.bicycle.view.square.activity.TeamMateActivity;

/**
 * The user's own position on the older team-mate map: kept for the map, with the user's marker
 * following it.
 */
public class TeamMateLocationTracker extends LocationTracker {
    private final TeamMateActivity activity;
    /**
     * False until the first good fix, so the marker is added once; later fixes only update the
     * stored position.
     */
    private boolean marked;

    public TeamMateLocationTracker(Context context, TeamMateActivity activity, AMap map, long interval, int mode) {
        super(context, map, interval, mode);
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            return;
        }
        TeamMateActivity.setLocation(activity, new LatLng(location.getLatitude(), location.getLongitude()));
        if (!marked) {
            marked = true;
            addDirectionMarker(R.drawable.icon_map_myposition);
        }
    }
}
