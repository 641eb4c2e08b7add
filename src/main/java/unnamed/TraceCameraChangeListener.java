package unnamed;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.melravex.bicycle.view.personal.friend.MyTraceActivity;

/**
 * The trace screen's map moved: the compass turns against the map's bearing, and the zoom is
 * kept.
 */
public class TraceCameraChangeListener implements AMap.OnCameraChangeListener {
    private final MyTraceActivity activity;

    public TraceCameraChangeListener(MyTraceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        // The bearing is negated, so a map turned 30° clockwise turns the compass 30° back,
        // keeping its north on the map's north.
        MyTraceActivity.getCompassView(activity).setRotation(-position.bearing);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        MyTraceActivity.getCompassView(activity).setRotation(-position.bearing);
        // The zoom is stored only when a move ends, not on every frame of it.
        MyTraceActivity.setMapZoom(activity, position.zoom);
    }
}
