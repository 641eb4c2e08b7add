package unnamed;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.melravex.bicycle.view.square.AroundSearchActivity;

/**
 * The markers of the older nearby screen: a tapped place's window shows its name and a "查看"
 * button; the button or the name opens the place (a landmark, an activity or a shop). The user's
 * own marker has no place to open.
 */
public class AroundPlaceSearchAdapter extends PlaceSearchAdapter {
    private final AroundSearchActivity activity;

    public AroundPlaceSearchAdapter(Context context, AroundSearchActivity activity, AMap map) {
        super(context, map);
        this.activity = activity;
    }

    @Override
    public void onMarkerSelected(Marker marker) {
        // Only markers with an object get the "查看" button; the user's own marker has none.
        fillInfoWindow(marker.getTitle(), 0, marker.getObject() != null ? "查看" : null);
    }

    @Override
    public void onActionClicked(Marker marker, int action) {
        // Taps on the user's own marker, or with no marker, open nothing.
        if (marker != null && marker.getObject() != null) {
            AroundSearchActivity.showMarkerDetailOf(activity, marker);
        }
    }
}
