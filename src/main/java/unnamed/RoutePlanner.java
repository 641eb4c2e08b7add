package unnamed;

import android.content.Context;

import com.amap.api.navi.model.AMapNaviPath;
import com.melravex.bicycle.view.newThings.SelectPositionActivity;

/**
 * The older position screen's routes: a planned route's length (and no time, which planning does
 * not give) is kept and its points drawn as a walking or driving route; a failure draws nothing
 * (the screen says so).
 */
public class RoutePlanner extends RouteController {
    private final SelectPositionActivity activity;

    public RoutePlanner(Context context, SelectPositionActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onCalculateRouteSuccess() {
        AMapNaviPath path = navi.getNaviPath();
        SelectPositionActivity.setDistanceMeters(activity, path.getAllLength());
        // Planning gives no time, so the duration is left empty.
        SelectPositionActivity.setDuration(activity, "");
        deliver(path);
    }

    @Override
    public void onCalculateRouteFailure(int errorInfo) {
        // A failure hands null to the same callback the route would have gone to.
        deliver(null);
    }

    private void deliver(AMapNaviPath path) {
        // A result that comes after the screen has started closing is dropped.
        if (activity.isFinishing()) {
            return;
        }
        // routeType holds the type of the last planRoute; 0 is walking, and any other value is
        // delivered as driving.
        if (routeType == 0) {
            activity.onWalkRouteResult(path == null ? null : path.getCoordList());
        } else {
            activity.onDriveRouteResult(path == null ? null : path.getCoordList());
        }
    }
}
