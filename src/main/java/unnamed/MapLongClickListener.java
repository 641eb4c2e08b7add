package unnamed;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.melravex.bicycle.view.newThings.SelectPositionActivity;

/**
 * A long press on the older position picker's map (the modes where a position is picked, not 2
 * or 4) picks that point: its address is looked up and shown.
 */
public class MapLongClickListener implements AMap.OnMapLongClickListener {
    /**
     * Long presses call back on the main thread, so the handler can change the screen directly.
     */
    private final SelectPositionActivity activity;

    public MapLongClickListener(SelectPositionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMapLongClick(LatLng point) {
        int mode = SelectPositionActivity.getMode(activity);
        // In modes 2 and 4 the press is ignored and the position picked before stays as it was.
        if (mode == 2 || mode == 4) {
            return;
        }
        SelectPositionActivity.setMyPosition(activity, point);
        SelectPositionActivity.setLatitude(activity, point.latitude);
        SelectPositionActivity.setLongitude(activity, point.longitude);
        // The coordinates are stored first; the lookup only adds the address.
        SelectPositionActivity.reverseGeocode(activity, point);
    }
}
