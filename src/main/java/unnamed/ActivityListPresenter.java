package unnamed;

import android.os.Handler;

import com.melravex.bicycle.entity.activity.CyclingActivityEntity;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The older activity list's request: a page of activities after lastId (0 from the newest),
 * filtered by time (1 today, 2 tomorrow, 3 within a week, 4 any time), tag ("" any), city, and
 * place (0 any, 1 created near, 2 meeting near the given point; 0 for the point when not in the
 * user's city). The page comes to the handler as a message: what the request code, arg1 0 for
 * success or -1 for a failure, arg2 the lastId asked after, obj the page (CyclingActivityEntity).
 */
public class ActivityListPresenter {
    public static final int PAGE_SIZE = 10;

    private final Handler handler;
    /** Replies of requests started before the last cancel are dropped. */
    private volatile int generation;

    public ActivityListPresenter(Handler handler) {
        this.handler = handler;
    }

    public void requestActivities(final int code, final int lastId, double latitude, double longitude, int time,
            String tag, String city, int place) {
        HashMap<String, Object> filter = new HashMap<String, Object>();
        filter.put("lastId", lastId);
        filter.put("size", PAGE_SIZE);
        filter.put("wd", latitude);
        filter.put("jd", longitude);
        filter.put("sj", time);
        // A null tag or city is sent as "", which the server takes as any.
        filter.put("bq", tag == null ? "" : tag);
        filter.put("cs", city == null ? "" : city);
        filter.put("dd", place);
        final String json = JsonUtils.toJson(filter);
        final String url = AppConstants.SERVER_URL + "/app/activity/findActivities.do";
        // The generation is read when the request starts; the reply is compared with it later, so
        // a cancel at any point before delivery drops this reply.
        final int startedIn = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<CyclingActivityEntity> result = ServerReplies.list(url, json, CyclingActivityEntity.class);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This runs on the handler's thread, after cancelRequests may have moved
                        // the generation on; a differing number means the reply is stale.
                        if (startedIn == generation) {
                            // arg2 carries the lastId asked after, so the receiver can tell a
                            // first page (0) from a later one; a null page is reported as arg1 -1.
                            handler.obtainMessage(code, result == null ? -1 : 0, lastId, result).sendToTarget();
                        }
                    }
                });
            }
        }).start();
    }

    /** Drops the replies of the requests under way. */
    public void cancelRequests() {
        generation++;
    }

    public void release() {
        cancelRequests();
    }
}
