package unnamed;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.melravex.bicycle.map.MarkerInfoWindowAdapter;

/**
 * The track markers of an older map screen: their info window shows a marker's title and
 * snippet (custom_track__info_window); a screen's subclass hears the taps in onMarkerAction.
 */
public abstract class TrackOverlay extends MarkerInfoWindowAdapter {

    public TrackOverlay(Context context, AMap map) {
        super(context, map);
    }

    /** Puts the marker on the point and opens its info window. */
    public void attachMarker(LatLng position, Marker marker) {
        // The position is set before the window opens, so the window opens at the new point.
        marker.setPosition(position);
        marker.showInfoWindow();
    }

    /**
     * Same as attachMarker, so each move reopens the marker's info window.
     */
    public void updatePoint(LatLng position, Marker marker) {
        attachMarker(position, marker);
    }
}
