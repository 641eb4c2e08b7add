package unnamed;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.melravex.bicycle.view.personal.friend.MyTraceActivity;

/**
 * The trace screen's markers (the bike, the phone): their windows show their title; they have no
 * actions.
 */
public class TraceTrackOverlay extends TrackOverlay {

    public TraceTrackOverlay(MyTraceActivity context, MyTraceActivity activity, AMap map) {
        super(context, map);
    }

    @Override
    public void onMarkerAction(int action, Marker marker) {
    }
}
