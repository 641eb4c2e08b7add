package unnamed;

import android.os.Handler;
import android.os.Message;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.activity.PositionEntity;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.square.activity.TeamMateActivity;

import java.util.ArrayList;

/**
 * The older team-mate map's results: each rider becomes a marker (title the nickname, snippet how
 * far from the meeting point they are); while the map moves by itself it shows them all. The
 * first result also starts locating the user. The riders are asked for again half a minute later.
 */
public class TeamMateHandler extends Handler {
    private static final long REFRESH_MILLIS = 30000;

    private final TeamMateActivity activity;
    private boolean locating;

    public TeamMateHandler(TeamMateActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        // A result reaching a finishing screen is dropped. This also ends the 30-second refresh
        // cycle.
        if (msg.what != TeamMateRequest.TEAM_MATES || activity.isFinishing()) {
            return;
        }
        if (msg.arg1 != 0) {
            ToastUtil.show(activity, "队员位置获取失败");
        } else {
            showMates((ArrayList<PositionEntity>) msg.obj);
        }
        // Locating starts once, after the first result, whether that result succeeded or failed.
        if (!locating) {
            locating = true;
            TeamMateActivity.startLocatorOf(activity);
        }
        // Re-armed after every result, failures included, so riders are asked for every 30 s until
        // the screen finishes.
        postDelayed(TeamMateActivity.getRefreshTask(activity), REFRESH_MILLIS);
    }

    private void showMates(ArrayList<PositionEntity> mates) {
        MapController map = TeamMateActivity.getMapHelper(activity);
        // Clearing removes every marker, the user's too. The user's marker is added again below.
        map.getMap().clear();
        ArrayList<LatLng> points = new ArrayList<LatLng>();
        for (PositionEntity mate : mates) {
            // wd is the latitude and jd the longitude.
            LatLng point = new LatLng(mate.getWd(), mate.getJd());
            points.add(point);
            Marker marker = map.addMarker(point, R.drawable.around_icon_people);
            marker.setTitle(mate.getNc());
            marker.setSnippet("距集合点约" + mate.getJl() + "km");
        }
        LatLng me = TeamMateActivity.getLocation(activity);
        if (me != null) {
            map.addMarker(me, R.drawable.icon_map_myposition, 0);
        }
        TeamMateActivity.setLocations(activity, points);
        // With no riders there is no span to zoom to.
        if (TeamMateActivity.isAutoMove(activity) && !points.isEmpty()) {
            map.zoomToSpan(activity, points);
        }
    }
}
