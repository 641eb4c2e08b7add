package unnamed;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.melravex.bicycle.map.MarkerInfoWindow;

/**
 * The place markers of an older map screen (search results, shops, team mates): one shared info
 * window (custom_info_window) that the screen's subclass fills, and marker and button taps it
 * hears in onMarkerSelected and onActionClicked.
 */
public abstract class PlaceSearchAdapter extends MarkerInfoWindow {

    /**
     * Only passes the context and map on. The info window and the taps are handled by
     * MarkerInfoWindow.
     */
    public PlaceSearchAdapter(Context context, AMap map) {
        super(context, map);
    }
}
