package unnamed;

import android.os.Handler;

import com.melravex.bicycle.entity.message.WarnEntity;
import com.melravex.bicycle.entity.tetminal.LatLngEntity;
import com.melravex.bicycle.entity.tetminal.MyLatLng;
import com.melravex.bicycle.util.AppConstants;

import java.util.ArrayList;

/**
 * The list requests of the older map and warning screens. Each request runs on its own thread;
 * its result comes to the handler as a message whose what is the request code, arg1 0 for
 * success or -1 for a failure, and obj the list read (null after a failure):
 * 3 a device's track on a day (MyLatLng points), 4 a user's positions on a day (LatLngEntity
 * points), 7 a page of the warnings (WarnEntity; page -1 is the newest).
 */
public class HttpRequestTask {
    private static final int DEVICE_TRACK = 3;
    private static final int USER_TRACK = 4;
    private static final int WARNINGS = 7;

    private final Handler handler;
    /** Replies of requests started before the last cancel are dropped. */
    private volatile int generation;

    public HttpRequestTask(Handler handler) {
        this.handler = handler;
    }

    /** The warnings page (code 7). */
    public void request(int code, int page) {
        // Any other code is ignored: no thread starts and no message is sent.
        if (code == WARNINGS) {
            send(code, AppConstants.SERVER_URL + "/app/dev/rmd/findWarnList/" + page + ".do", WarnEntity.class);
        }
    }

    /** A device's (3) or a user's (4) points of the day ("yyyy-MM-dd"). */
    public void request(int code, String id, String date) {
        // The id and the date each go through ServerReplies.encode before being joined into the
        // path.
        String path = ServerReplies.encode(id) + "/" + ServerReplies.encode(date) + ".do";
        if (code == DEVICE_TRACK) {
            send(code, AppConstants.SERVER_URL + "/app/dev/track/findTrack/" + path, MyLatLng.class);
        } else if (code == USER_TRACK) {
            send(code, AppConstants.SERVER_URL + "/app/dev/track/findUserTrack/" + path, LatLngEntity.class);
        }
    }

    /** Drops the replies of the requests under way. */
    public void cancel() {
        generation++;
    }

    /**
     * This and destroy only cancel. A thread already running still finishes its request; only its
     * reply is dropped.
     */
    public void release() {
        cancel();
    }

    public void destroy() {
        cancel();
    }

    private <T> void send(final int code, final String url, final Class<T> type) {
        // The generation is captured when the request starts, not when the reply arrives.
        final int startedIn = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This call blocks on the worker thread. A null result becomes arg1 -1 with a null
                // obj.
                final ArrayList<T> result = ServerReplies.list(url, type);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (startedIn == generation) {
                            handler.obtainMessage(code, result == null ? -1 : 0, 0, result).sendToTarget();
                        }
                    }
                });
            }
        }).start();
    }
}
