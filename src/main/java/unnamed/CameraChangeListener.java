/*
 * Keeps a compass view in line with the map on two screens. The constructor that was used sets one
 * activity field. The compass turns on every camera change, and only the position screen stores
 * the zoom, once the movement has finished.
 */
package unnamed;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.melravex.bicycle.view.newThings.SelectPositionActivity;
import com.melravex.bicycle.view.record.TrackBikeActivity;

/**
 * The camera of the older position and bike-following maps: the compass turns with the map; the
 * position screen also keeps the zoom.
 */
public class CameraChangeListener implements AMap.OnCameraChangeListener {
    private SelectPositionActivity selectPosition;
    private TrackBikeActivity trackBike;

    public CameraChangeListener(SelectPositionActivity activity) {
        this.selectPosition = activity;
    }

    public CameraChangeListener(TrackBikeActivity activity) {
        this.trackBike = activity;
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        if (selectPosition != null) {
            // Turning by the negative bearing keeps the compass on north: a bearing of 30 turns it
            // by -30 degrees.
            SelectPositionActivity.getCompassView(selectPosition).setRotation(-position.bearing);
        } else {
            // A null selectPosition means the bike-following constructor was used.
            TrackBikeActivity.getCompassButton(trackBike).setRotation(-position.bearing);
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        if (selectPosition != null) {
            // The zoom is saved once per finished move and not on every frame.
            SelectPositionActivity.setZoomLevel(selectPosition, position.zoom);
        }
    }
}
