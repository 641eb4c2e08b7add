package unnamed;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.melravex.bicycle.view.record.TrackBikeActivity;

/**
 * The markers of the older bike-following map: a tapped marker shows its window (title and
 * snippet); nothing else happens on a tap.
 */
public class TrackOverlayImpl extends TrackOverlay {

    public TrackOverlayImpl(Context context, TrackBikeActivity activity, AMap map) {
        super(context, map);
    }

    /**
     * Every action code is ignored; a tapped marker only shows its own window.
     */
    @Override
    public void onMarkerAction(int action, Marker marker) {
    }
}
