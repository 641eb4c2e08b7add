/*
 * Fetches the bike's latest location on a new thread. Then, on the main thread, it stores that
 * location on TrackBikeActivity and asks the screen's CompassHelper for a route of type 0 from the
 * user's location to the bike. A failed request, an unreadable reply and a missing position all
 * end in the same toast.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.LatLng;
import com.hd.hdframe.util.ErrorLogger;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.record.TrackBikeActivity;

import org.json.JSONObject;

/**
 * One round of the older bike-following map: where the bike is now (its device's latest reported
 * location, the same request the current version's bike tracker makes), then a walking route from
 * the user to it, which the screen draws. Without a position for the bike the screen says so.
 */
public class RouteSearchTask {
    private final TrackBikeActivity activity;
    /**
     * The handler is bound to the main looper, so locate always runs on the main thread, whatever
     * thread start was called on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;

    public RouteSearchTask(TrackBikeActivity activity) {
        this.activity = activity;
    }

    public void start() {
        final String url = AppConstants.SERVER_URL + "/app/dev/track/locs/latest/" + TrackBikeActivity.getBikeId(activity) + ".do";
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject location = null;
                try {
                    String body = DetailRequest.get(url);
                    // The location is the reply's result object. Any parse error is logged and
                    // treated as no location.
                    location = body == null ? null : new JSONObject(body).optJSONObject("result");
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
                final JSONObject bike = location;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // After cancel, or once the activity is finishing, the result is dropped;
                        // the request itself is not stopped.
                        if (!cancelled && !activity.isFinishing()) {
                            locate(bike);
                        }
                    }
                });
            }
        }).start();
    }

    private void locate(JSONObject bike) {
        LatLng me = TrackBikeActivity.getMyLocation(activity);
        // Both the bike's lat and the user's own location are required. Speed falls back to 0 when
        // the reply has none.
        if (bike == null || !bike.has("lat") || me == null) {
            ToastUtil.show(activity, "车辆位置获取失败");
            return;
        }
        LatLng position = new LatLng(bike.optDouble("lat"), bike.optDouble("lng"));
        TrackBikeActivity.setStartLocation(activity, position);
        TrackBikeActivity.setSpeedKmh(activity, bike.optDouble("speed", 0));
        TrackBikeActivity.getCompassHelper(activity).calculateRoute(0, me, position);
    }

    public void cancel() {
        cancelled = true;
    }
}
