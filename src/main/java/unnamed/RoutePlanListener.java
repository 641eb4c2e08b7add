package unnamed;

import com.amap.api.navi.model.AMapNaviPath;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.personal.line.NaviLineActivity;

/**
 * The route planner's segment planning: a planned segment's length and points go to the planner,
 * which draws it in place of its dotted line; a failure clears the route being planned.
 */
public class RoutePlanListener extends CompassHelper {
    private final NaviLineActivity activity;

    public RoutePlanListener(NaviLineActivity context, NaviLineActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onCalculateRouteSuccess() {
        AMapNaviPath path = navi.getNaviPath();
        // A success without a path is handled as a failure, so the user sees the toast and the
        // route is cleared.
        if (path == null) {
            onCalculateRouteFailure(-1);
            return;
        }
        // The segment's length is set before onRoutePlanned takes its points.
        NaviLineActivity.setLastSegmentDistance(activity, path.getAllLength());
        NaviLineActivity.onRoutePlanned(activity, path.getCoordList());
    }

    @Override
    public void onCalculateRouteFailure(int errorInfo) {
        ToastUtil.show(activity, "路线规划失败，请重新选择");
        NaviLineActivity.clearRoute(activity);
    }
}
