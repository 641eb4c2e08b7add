package unnamed;

import android.os.Handler;

import com.melravex.bicycle.entity.message.ActMsgEntity;
import com.melravex.bicycle.util.AppConstants;

import java.util.ArrayList;

/**
 * The older activity-message list's request: MESSAGES asks for the user's next page of
 * activity reminders (ten a page, newest first), on its own thread. The result comes to the
 * handler as a message: what the request code, arg1 0 for success or -1 for a failure, obj the
 * page (ActMsgEntity).
 */
public class NetTask {
    public static final int MESSAGES = 102;
    public static final int PAGE_SIZE = 10;

    /**
     * Volatile because the worker thread reads it and destroy clears it.
     */
    private volatile Handler handler;
    /** Replies of requests started before the last stop are dropped. */
    private volatile int generation;
    private int page;
    private boolean loading;

    public NetTask(Handler handler) {
        this.handler = handler;
    }

    public void request(int code) {
        // A request while one is under way is dropped, so a page is never asked for twice at once.
        if (code != MESSAGES || loading) {
            return;
        }
        loading = true;
        // The generation at the start. A stop before the reply makes the reply stale.
        final int startedIn = generation;
        // The page number is read now, so a page that advances later does not change this request.
        final String url = AppConstants.SERVER_URL + "/app/activity/queryMessages/" + page + "/" + PAGE_SIZE + ".do";
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<ActMsgEntity> result = ServerReplies.list(url, ActMsgEntity.class);
                // After destroy the handler is null and the reply is dropped.
                final Handler target = handler;
                if (target == null) {
                    return;
                }
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        // A stale reply is dropped without clearing loading. Until clear is
                        // called, every new request is ignored.
                        if (startedIn != generation) {
                            return;
                        }
                        loading = false;
                        if (result != null) {
                            // Only a success advances the page, so after a failure the same page
                            // is asked for again.
                            page++;
                        }
                        target.obtainMessage(MESSAGES, result == null ? -1 : 0, 0, result).sendToTarget();
                    }
                });
            }
        }).start();
    }

    /** Drops the reply of the request under way. */
    public void stop() {
        // The request under way stays marked as loading.
        generation++;
    }

    /** Forgets the request under way: its page is asked for again by the next request. */
    public void clear() {
        loading = false;
    }

    public void destroy() {
        stop();
        handler = null;
    }
}
