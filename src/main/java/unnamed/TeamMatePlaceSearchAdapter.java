package unnamed;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.melravex.bicycle.view.square.activity.TeamMateActivity;

/**
 * The riders' markers on the older team-mate map: a tapped rider's window shows their nickname.
 */
public class TeamMatePlaceSearchAdapter extends PlaceSearchAdapter {

    public TeamMatePlaceSearchAdapter(Context context, TeamMateActivity activity, AMap map) {
        super(context, map);
    }

    @Override
    public void onMarkerSelected(Marker marker) {
        // There is no action label, so the window shows the nickname alone.
        fillInfoWindow(marker.getTitle(), 0, null);
    }

    @Override
    public void onActionClicked(Marker marker, int action) {
    }
}
