package unnamed;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.melravex.bicycle.view.square.activity.TeamMateActivity;

/**
 * The older team-mate map's camera: the compass turns with the map, and the zoom is kept.
 */
public class TeamMateCameraChangeListener implements AMap.OnCameraChangeListener {
    private final TeamMateActivity activity;

    public TeamMateCameraChangeListener(TeamMateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        // Negated bearing: when the map turns 30° clockwise, the compass turns 30° back.
        TeamMateActivity.getCompassView(activity).setRotation(-position.bearing);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        // The zoom is stored only once a move ends, not on every frame.
        TeamMateActivity.setZoom(activity, position.zoom);
    }
}
