package unnamed;

import android.os.Handler;

import com.melravex.bicycle.entity.activity.CyclingActivityEntity;

import java.util.ArrayList;

/**
 * The user's cycling activities, those joined and those started, page by page (10 a page). Each
 * request runs on its own thread; its result comes to the handler as a message whose what is the
 * request code and whose obj is the whole list so far (null after a failure); arg1 is 0 when the
 * list got items, 1 when the page was empty, -1 for a failure; arg2 is -1 when there is no further
 * page. Codes: 100 the joined ones from the first page, 103 the same again (after a new activity),
 * 104 their next page; 101 the started ones from the first page, 102 again, 105 their next page.
 */
public class ActivityTaskLoader {
    private static final int PAGE_SIZE = 10;

    private final Handler handler;
    private ArrayList<CyclingActivityEntity> joined;
    private ArrayList<CyclingActivityEntity> created;
    /** Replies of requests started before the last pause are dropped. */
    private volatile int generation;

    public ActivityTaskLoader(Handler handler) {
        this.handler = handler;
    }

    public void load(final int code) {
        // Any code outside 100, 103 and 104 is treated as the started list.
        final boolean join = code == 100 || code == 103 || code == 104;
        final boolean next = code == 104 || code == 105;
        ArrayList<CyclingActivityEntity> kept = join ? joined : created;
        // A first or repeated load starts from an empty list; so does a next page when nothing is
        // kept yet, which then asks for page 0.
        final ArrayList<CyclingActivityEntity> before = next && kept != null ? kept : new ArrayList<CyclingActivityEntity>();
        // The page number follows from the count kept: 20 kept items ask for page 2.
        final int page = before.size() / PAGE_SIZE;
        final String url = ServerReplies.url((join ? "/app/activity/findJoinedActivities/" : "/app/activity/findCreatedActivities/")
                + page + "/" + PAGE_SIZE);
        final int startedIn = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<CyclingActivityEntity> items = ServerReplies.list(url, CyclingActivityEntity.class);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (startedIn != generation) {
                            return;
                        }
                        // A failure leaves the kept list as it was and sends no list.
                        if (items == null) {
                            handler.obtainMessage(code, -1, 0, null).sendToTarget();
                            return;
                        }
                        // A new list is built each time, so a list sent in an earlier message is
                        // never changed afterwards.
                        ArrayList<CyclingActivityEntity> all = new ArrayList<CyclingActivityEntity>(before);
                        all.addAll(items);
                        if (join) {
                            joined = all;
                        } else {
                            created = all;
                        }
                        // 7 items on a page give arg1 0 and arg2 -1: fewer than 10 means no
                        // further page.
                        handler.obtainMessage(code, items.isEmpty() ? 1 : 0, items.size() < PAGE_SIZE ? -1 : 0, all)
                                .sendToTarget();
                    }
                });
            }
        }).start();
    }

    /** Drops the replies of the requests under way. */
    public void pause() {
        generation++;
    }

    public void cancel() {
        pause();
    }

    public void release() {
        // The kept lists go too, so a next-page load after release starts again at page 0.
        pause();
        joined = null;
        created = null;
    }
}
