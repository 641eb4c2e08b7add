package unnamed;

import android.os.Handler;

import com.melravex.bicycle.entity.record.RelatedEntity;
import com.melravex.bicycle.util.AppConstants;

import java.util.ArrayList;

/**
 * The older "related to me" list's request (101): the next page of what others did to the user's
 * things (comments on them, praise of them), newest first, ten a page. The result comes to the
 * handler as a message: what 101, arg1 0 for success or -1 for a failure, arg2 -1 after the last
 * page, obj all the items loaded (kept here).
 */
public class RelatedDataLoader {
    public static final int RELATED = 101;
    private static final int PAGE_SIZE = 10;

    private final Handler handler;
    private ArrayList<RelatedEntity> items = new ArrayList<RelatedEntity>();
    private boolean loading;
    /** Replies of requests started before the last cancel are dropped. */
    private volatile int generation;

    public RelatedDataLoader(Handler handler) {
        this.handler = handler;
    }

    public void request(final int code) {
        // Other codes, and a request while one is pending, are ignored.
        if (code != RELATED || loading) {
            return;
        }
        loading = true;
        // The page number is the items loaded divided by 10, rounded down. With 20 loaded it asks
        // for page 2.
        final String url = AppConstants.SERVER_URL + "/app/social/findRelated/" + items.size() / PAGE_SIZE + "/"
                + PAGE_SIZE + ".do";
        // A cancel between here and the reply changes the generation, so this reply is dropped.
        final int startedIn = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<RelatedEntity> page = DetailRequest.list(DetailRequest.get(url), RelatedEntity.class);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This runs on the handler's thread. A dropped reply leaves loading as the
                        // cancel set it.
                        if (startedIn != generation) {
                            return;
                        }
                        loading = false;
                        if (page != null) {
                            items.addAll(page);
                        }
                        // arg2 is -1 when fewer than 10 came back. A failure keeps arg2 at 0. obj
                        // is the loader's own list, not a copy.
                        handler.obtainMessage(code, page == null ? -1 : 0,
                                page != null && page.size() < PAGE_SIZE ? -1 : 0, items).sendToTarget();
                    }
                });
            }
        }).start();
    }

    /** Drops the reply of the request under way; its page is asked for again next time. */
    public void cancelPending() {
        generation++;
        loading = false;
    }

    public void stopLoading() {
        cancelPending();
    }

    public void release() {
        cancelPending();
        // A new empty list makes the next request start again at page 0.
        items = new ArrayList<RelatedEntity>();
    }
}
