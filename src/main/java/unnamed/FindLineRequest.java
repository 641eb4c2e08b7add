package unnamed;

import android.os.Handler;

import com.melravex.bicycle.entity.navi.FindLineEntity;

import java.util.ArrayList;

/**
 * The navigation lines shared in a city, newest first, 10 a page: a page is asked for by the id
 * of the last line already shown (0 for the first page). The result comes to the handler as
 * message 100 whose arg1 is 0 with lines (obj the page's lines), 1 for an empty page, -1 for a
 * failure, and whose arg2 is the id asked with.
 */
public class FindLineRequest {
    private static final int LINES = 100;
    private static final int PAGE_SIZE = 10;

    private Handler handler;
    /** Replies of requests started before the last cancel are dropped. */
    private volatile int generation;

    public FindLineRequest(Handler handler) {
        this.handler = handler;
    }

    public void request(String city, double latitude, double longitude, final int lastId) {
        // The city is encoded for the path; the coordinates go in as Java prints doubles, e.g.
        // 30.5 and 114.25.
        final String url = ServerReplies.url("/app/route/findNaviLines/" + ServerReplies.encode(city) + "/"
                + latitude + "/" + longitude + "/" + lastId + "/" + PAGE_SIZE);
        // The generation at start; cancel() and destroy() bump it, so an outdated reply is
        // dropped.
        final int startedIn = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<FindLineEntity> lines = ServerReplies.list(url, FindLineEntity.class);
                // Read once, because destroy() may null the field from another thread.
                final Handler target = handler;
                if (target == null) {
                    return;
                }
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        if (startedIn == generation && handler != null) {
                            // arg1 is -1 with no reply, 1 for an empty page, 0 with lines; arg2
                            // carries the last id, so the handler can tell a first page (0).
                            target.obtainMessage(LINES, lines == null ? -1 : lines.isEmpty() ? 1 : 0, lastId, lines)
                                    .sendToTarget();
                        }
                    }
                });
            }
        }).start();
    }

    /** Drops the replies of the requests under way. */
    public void cancel() {
        generation++;
    }

    /**
     * After this, a reply still under way is neither posted nor sent.
     */
    public void destroy() {
        cancel();
        handler = null;
    }
}
