package unnamed;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.melravex.bicycle.view.square.AroundSearchActivity;

/**
 * The older nearby screen's camera: the compass turns with the map, and the zoom is kept.
 */
public class AroundCameraChangeListener implements AMap.OnCameraChangeListener {
    private final AroundSearchActivity activity;

    public AroundCameraChangeListener(AroundSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        // The compass turns against the map's bearing: a bearing of 30 degrees turns it by -30.
        AroundSearchActivity.getCompassView(activity).setRotation(-position.bearing);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        // The zoom is kept only once a move has finished, not on every step.
        AroundSearchActivity.setZoom(activity, position.zoom);
    }
}
