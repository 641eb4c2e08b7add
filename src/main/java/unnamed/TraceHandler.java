/*
 * Turns the trace screen's worker replies into screen updates on the main thread. A track reply
 * either falls back to the phone's position or is summed up and drawn, and then the handler
 * decides whether to schedule the next fetch. All state lives on MyTraceActivity and is reached
 * through its static accessors, so the handler holds only the activity. The refresh runnable is
 * removed before each possible repost, so at most one fetch is pending however many replies
 * arrive.
 */
package unnamed;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.tetminal.MyLatLng;
import com.melravex.bicycle.util.DistanceFormatter;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.personal.friend.MyTraceActivity;

import java.util.ArrayList;

/**
 * The trace screen's messages: 3 the bike's track of the chosen day (HttpRequestTask): drawn on
 * the map with the bike at its last point, and the day's distance, average and top speeds shown;
 * while the day is today the track is asked for again a minute later. A day without a track shows
 * the phone's position. 103 the shared trace picture (FeelUploadTask).
 */
public class TraceHandler extends Handler {
    private static final int TRACK = 3;
    private static final int SHARED = 103;
    /**
     * One minute in milliseconds: the delay before the day's track is fetched again.
     */
    private static final long REFRESH_MILLIS = 60 * 1000;

    private final MyTraceActivity activity;

    public TraceHandler(MyTraceActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case TRACK:
                // Loading is dismissed and locating cleared on every track reply, failed or not,
                // so the screen never stays busy.
                MyTraceActivity.callDismissLoading(activity);
                MyTraceActivity.setLocating(activity, false);
                ArrayList<MyLatLng> points = (ArrayList<MyLatLng>) msg.obj;
                // arg1 is the request's result code. Anything but 0, or a missing list, counts as
                // a failure.
                if (msg.arg1 != 0 || points == null) {
                    ToastUtil.show(activity, "轨迹加载失败");
                    MyTraceActivity.callShowCurrentPosition(activity);
                } else if (points.isEmpty()) {
                    ToastUtil.show(activity, "当天没有轨迹");
                    // The kept track is emptied so it no longer holds the previous day's points.
                    MyTraceActivity.getCarTrack(activity).clear();
                    MyTraceActivity.callShowCurrentPosition(activity);
                } else {
                    showTrack(points);
                }
                Runnable refresh = MyTraceActivity.getRefreshRunnable(activity);
                // Removing first keeps a single pending refresh; without it each reply would add
                // another timer.
                removeCallbacks(refresh);
                // The refresh is scheduled only when the activity asks for refreshes and the shown
                // day equals the start date. Otherwise the timer just removed stays cancelled.
                if (MyTraceActivity.isNeedsRefresh(activity)
                        && MyTraceActivity.getStartDate(activity).equals(MyTraceActivity.getTraceDate(activity))) {
                    postDelayed(refresh, REFRESH_MILLIS);
                }
                break;
            case SHARED:
                MyTraceActivity.callDismissLoading(activity);
                // arg1 0 is success; any other value shows the retry message.
                ToastUtil.show(activity, msg.arg1 == 0 ? "分享成功" : "分享失败，请重试");
                break;
        }
    }

    @SuppressWarnings("unchecked")
    private void showTrack(ArrayList<MyLatLng> points) {
        // One pass gives all three figures. Each point's sd is summed and maxed, and each point
        // after the first adds the straight-line distance in metres from its predecessor. For
        // speeds 10, 20 and 30 the average is 60 / 3 = 20 and the top is 30.
        double distance = 0;
        double speedSum = 0;
        double topSpeed = 0;
        for (int i = 0; i < points.size(); i++) {
            MyLatLng point = points.get(i);
            speedSum += point.getSd();
            topSpeed = Math.max(topSpeed, point.getSd());
            if (i > 0) {
                MyLatLng before = points.get(i - 1);
                distance += AMapUtils.calculateLineDistance(new LatLng(before.getWd(), before.getJd()),
                        new LatLng(point.getWd(), point.getJd()));
            }
        }
        // Metres are divided by 1000 so the mileage reads in km: 2500 m becomes 2.5 before
        // formatting. The points are non-empty here, so the average divides by at least 1.
        MyTraceActivity.getMileageView(activity).setText("里程:" + DistanceFormatter.format(distance / 1000) + "km");
        MyTraceActivity.getAverageSpeedView(activity).setText("均速:" + DistanceFormatter.format(speedSum / points.size()));
        MyTraceActivity.getFastestSpeedView(activity).setText("极速:" + DistanceFormatter.format(topSpeed));

        ArrayList<LatLng> track = MyTraceActivity.callConvertLatLngs(activity, points);
        // The activity's list is refilled in place rather than replaced, so anything holding that
        // list sees the new track.
        ArrayList<LatLng> kept = MyTraceActivity.getCarTrack(activity);
        kept.clear();
        kept.addAll(track);
        // The bike sits at the last converted point, the end of the track.
        LatLng bike = track.get(track.size() - 1);
        MyTraceActivity.setCarLatLng(activity, bike);
        MapController map = MyTraceActivity.getMapManager(activity);
        // The map is cleared before drawing, so a refresh replaces the old line and marker instead
        // of stacking them.
        map.getMap().clear();
        map.drawPolyline(activity, track, Color.rgb(255, 84, 0));
        map.addMarker(bike, R.drawable.ic_biketrack_bike);
        map.zoomToPoints(activity, track);
    }
}
