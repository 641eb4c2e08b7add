package unnamed;

import android.content.Context;

import com.amap.api.navi.model.AMapNaviPath;
import com.melravex.bicycle.view.record.TrackBikeActivity;

/**
 * The walking routes of the older bike-following map: a route planned becomes the distance to the
 * bike and is drawn; a failure draws nothing (the screen says so).
 */
public class CompassListener extends CompassHelper {
    private final TrackBikeActivity activity;

    public CompassListener(Context context, TrackBikeActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onCalculateRouteSuccess() {
        // A result that arrives after the screen began closing is dropped, so nothing is drawn on
        // a closing activity.
        if (activity.isFinishing()) {
            return;
        }
        AMapNaviPath path = navi.getNaviPath();
        TrackBikeActivity.setDistance(activity, path.getAllLength());
        activity.drawTrackRoute(path.getCoordList());
    }

    @Override
    public void onCalculateRouteFailure(int errorInfo) {
        if (!activity.isFinishing()) {
            // null tells drawTrackRoute there is no route to draw.
            activity.drawTrackRoute(null);
        }
    }
}
