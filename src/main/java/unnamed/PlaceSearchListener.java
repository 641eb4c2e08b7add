package unnamed;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.melravex.bicycle.view.personal.line.NaviLineActivity;

/**
 * The route planner's point markers: a tap on a way point shows its "删除途径点？" window, whose
 * button takes the point out of the route (the route is planned anew around it); other markers
 * show no window actions.
 */
public class PlaceSearchListener extends PlaceSearchAdapter {
    private final NaviLineActivity activity;

    public PlaceSearchListener(NaviLineActivity context, NaviLineActivity activity, AMap map) {
        super(context, map);
        this.activity = activity;
    }

    @Override
    public void onMarkerSelected(Marker marker) {
        // A marker with no title gets no button text.
        fillInfoWindow(marker.getTitle(), 0, marker.getTitle() == null ? null : "删除");
    }

    @Override
    public void onActionClicked(Marker marker, int action) {
        // Only action 1 on a marker whose object is a LatLng, a way point, acts. It is ignored
        // while a route is being planned or navigated.
        if (marker == null || action != 1 || !(marker.getObject() instanceof LatLng)
                || NaviLineActivity.isRouting(activity) || NaviLineActivity.isNavigating(activity)) {
            return;
        }
        // The window is closed before the point is removed and the route planned again.
        marker.hideInfoWindow();
        NaviLineActivity.deleteWaypoint(activity, (LatLng) marker.getObject());
    }
}
