package unnamed;

import android.os.Handler;

import com.melravex.bicycle.entity.person.MyCollectEntity;

import java.util.ArrayList;

/**
 * The user's collections, page by page (10 a page), and deleting one. Each request runs on its
 * own thread; its result comes to the handler as a message: a page under the code given to load,
 * arg1 0 with items (obj the page's list), 1 for an empty page, -1 for a failure, arg2 the page;
 * a delete as what 4, arg1 0 when it was done.
 */
public class MyCollectLoader {
    private static final int PAGE_SIZE = 10;
    private static final int DELETE = 4;

    /**
     * Not final, because destroy clears it.
     */
    private Handler handler;
    /** Replies of requests started before destroy are dropped. */
    private volatile boolean destroyed;

    public MyCollectLoader(Handler handler) {
        this.handler = handler;
    }

    /** The page (from 0) of the collections. */
    public void load(final int code, final int page) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<MyCollectEntity> items = ServerReplies.list(
                        ServerReplies.url("/app/collect/findMyCollects/" + page + "/" + PAGE_SIZE), MyCollectEntity.class);
                // A null list is a failure and an empty one gives 1, so the handler can tell "no
                // collections" from an error.
                deliver(code, items == null ? -1 : items.isEmpty() ? 1 : 0, page, items);
            }
        }).start();
    }

    /** Deletes the collection of the id (message 4). */
    public void delete(final int id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done = ServerReplies.get(ServerReplies.url("/app/collect/deleteCollect/" + id)) != null;
                // Any non-null reply counts as done. arg2 and obj carry nothing for a delete.
                deliver(DELETE, done ? 0 : -1, 0, null);
            }
        }).start();
    }

    public void destroy() {
        // The flag is set before the handler is cleared, so a reply checked in between is already
        // dropped.
        destroyed = true;
        handler = null;
    }

    private void deliver(int code, int result, int arg2, Object obj) {
        // The handler is read once into a local, so a destroy during the check cannot null it
        // before the send.
        Handler target = handler;
        if (!destroyed && target != null) {
            target.obtainMessage(code, result, arg2, obj).sendToTarget();
        }
    }
}
