package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.melravex.bicycle.entity.tetminal.LatLngEntity;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.newThings.SelectPositionActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A handler that holds its screen weakly, so a pending message does not keep a closed screen;
 * screens' handlers extend it and read their screen with getActivity(). It also serves the
 * position picker (SelectPositionActivity) itself: 2, the user's position resolved, plans the
 * route; 0, in the view of another user's position, loads that user's positions of the day
 * (HttpRequestTask code 4) and 4 draws them.
 */
public class MessageHandler extends Handler {
    private static final int ROUTE = 2;
    private static final int LOAD_USER_TRACK = 0;
    private static final int USER_TRACK = 4;

    /**
     * Held weakly: a message still waiting in the queue does not keep a closed screen in memory.
     */
    private final WeakReference<Activity> activity;

    public MessageHandler(Activity activity) {
        this.activity = new WeakReference<Activity>(activity);
    }

    /** The screen, or null once it is gone. */
    protected Activity getActivity() {
        return activity.get();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        Activity screen = getActivity();
        // A screen that is gone (null) also fails this test, so nothing below runs without a
        // picker.
        if (!(screen instanceof SelectPositionActivity)) {
            return;
        }
        SelectPositionActivity picker = (SelectPositionActivity) screen;
        switch (msg.what) {
            case ROUTE:
                // The loading is hidden before the route is planned.
                SelectPositionActivity.hideLoading(picker);
                SelectPositionActivity.updateRoute(picker);
                break;
            case LOAD_USER_TRACK:
                // This handler receives the task's reply as code 4.
                HttpRequestTask task = new HttpRequestTask(this);
                SelectPositionActivity.setOverlayController(picker, task);
                // Today's date on the device in yyyy-MM-dd, so only the user's positions of the
                // current day are asked for.
                task.request(USER_TRACK, SelectPositionActivity.getAccount(picker), DateUtils.formatNow("yyyy-MM-dd"));
                break;
            case USER_TRACK:
                SelectPositionActivity.hideLoading(picker);
                ArrayList<LatLngEntity> points = (ArrayList<LatLngEntity>) msg.obj;
                // arg1 0 means success. A failure, a null list and an empty list all show the same
                // message.
                if (msg.arg1 == 0 && points != null && !points.isEmpty()) {
                    SelectPositionActivity.setTrackPoints(picker, points);
                    SelectPositionActivity.drawTrack(picker, points);
                } else {
                    ToastUtil.show(picker, "位置获取失败");
                }
                break;
        }
    }
}
