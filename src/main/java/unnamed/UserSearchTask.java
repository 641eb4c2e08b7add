/*
 * Runs each request on a fresh thread and hands its result back through a handler post, so
 * messages are built on the handler's thread. A generation counter is read when a request starts
 * and checked again when its post runs. This lets stop() void every reply under way, even ones
 * already queued. The page set last rides along as arg2.
 */
package unnamed;

import android.os.Handler;

import com.melravex.bicycle.entity.person.PersonEntity;
import com.melravex.bicycle.util.AppConstants;

import java.util.ArrayList;

/**
 * The older authorisation search's requests: setPage(code, page) sets the page the searches
 * start from; search(code, text) finds the users whose account, phone or nickname holds the text;
 * authorize lets the user found see the user's bike (AUTHORIZE). Each runs on its own thread; the
 * result comes to the handler as a message: what the code, arg1 0 for success or -1 for a
 * failure, obj the users found. stop() drops the replies under way, release() also lets go of the
 * handler.
 */
public class UserSearchTask {
    public static final int AUTHORIZE = 5;

    private volatile Handler handler;
    /**
     * Read on the handler's thread when a reply is delivered, so it is the page at delivery, not
     * at request time.
     */
    private int page;
    /** Replies of requests started before the last stop are dropped. */
    private volatile int generation;

    public UserSearchTask(Handler handler) {
        this.handler = handler;
    }

    /** The page the searches start from. */
    public void setPage(int code, int page) {
        this.page = page;
    }

    /** Finds the users whose account, phone or nickname holds the text, as message code. */
    public void search(final int code, String text) {
        final String url = AppConstants.SERVER_URL + "/app/social/searchUsers/" + ServerReplies.encode(text) + ".do";
        final int startedIn = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null list from the request means failure: result -1 with obj null.
                ArrayList<PersonEntity> found = DetailRequest.list(DetailRequest.get(url), PersonEntity.class);
                deliver(startedIn, code, found == null ? -1 : 0, found);
            }
        }).start();
    }

    /** Lets the user of the account see the user's bike, as message AUTHORIZE. */
    public void authorize(String account) {
        final String url = AppConstants.SERVER_URL + "/app/dev/auth/addAuth/" + ServerReplies.encode(account) + ".do";
        final int startedIn = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only whether a reply came back counts: non-null gives 0, null gives -1, and obj
                // is always null.
                deliver(startedIn, AUTHORIZE, DetailRequest.get(url) != null ? 0 : -1, null);
            }
        }).start();
    }

    private void deliver(final int startedIn, final int code, final int result, final Object obj) {
        // The handler is read once into target, so a release() between the null check and the post
        // cannot null it under the call.
        final Handler target = handler;
        if (target == null) {
            return;
        }
        target.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the post runs, not when the thread finished, so a stop() made after
                // the reply was queued still drops it. Example: a search starts in generation 0,
                // stop() makes it 1, and the reply is discarded.
                if (startedIn == generation) {
                    target.obtainMessage(code, result, page, obj).sendToTarget();
                }
            }
        });
    }

    /** Drops the replies of the requests under way. */
    public void stop() {
        generation++;
    }

    /** stop, and lets go of the handler. */
    public void release() {
        stop();
        handler = null;
    }
}
