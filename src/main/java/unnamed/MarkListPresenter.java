/*
 * Keeps the loaded landmarks and the search's point, city and tag. findMarks and findMyMarks start
 * a new list, and loadNextPage works out the page from how many landmarks are held. Fetching
 * happens on a new thread, but the list changes only inside handler.post, on the handler's thread,
 * where the messages are also read. generation is captured at the start and checked there, which
 * drops replies after stop or release. setLocation must come before findMarks, because the path is
 * built from the point.
 */
package unnamed;

import android.os.Handler;

import com.melravex.bicycle.entity.mark.MarkListEntity;
import com.melravex.bicycle.util.AppConstants;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The older landmark list's requests: the landmarks found around the point in a city with a tag
 * (code 100; "不限" any tag), or the user's own (101), ten a page; and deleting one of the user's
 * (102). Each runs on its own thread; the result comes to the handler as a message: what the
 * code, arg1 0 for success or -1 for a failure, arg2 -1 after the last page, obj all the
 * landmarks loaded (kept here).
 */
public class MarkListPresenter {
    public static final int FOUND = 100;
    public static final int MINE = 101;
    public static final int DELETE = 102;
    private static final int PAGE_SIZE = 10;

    private final Handler handler;
    /**
     * Also the object sent as obj, so receivers hold this same list.
     */
    private ArrayList<MarkListEntity> marks = new ArrayList<MarkListEntity>();
    private double latitude;
    private double longitude;
    /**
     * An empty city or tag gives empty path segments, e.g.
     * /app/mark/findMarks/30.5/114.3///0/10.do.
     */
    private String city = "";
    private String tag = "";
    /** Replies of requests started before the last stop are dropped. */
    private volatile int generation;

    public MarkListPresenter(Handler handler) {
        this.handler = handler;
    }

    /** The point the landmarks are found around. */
    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** Landmarks kept from before (a restored screen); the next page adds to them. */
    public void setMarks(ArrayList<MarkListEntity> marks) {
        // The list passed is not copied; it becomes the one added to and sent back.
        this.marks = marks;
    }

    /** The first page of the landmarks found in the city with the tag. */
    public void findMarks(String city, String tag) {
        this.city = city == null ? "" : city;
        this.tag = tag == null ? "" : tag;
        // A new list, so the page worked out below is 0.
        marks = new ArrayList<MarkListEntity>();
        loadNextPage(FOUND);
    }

    /** The first page of the user's own landmarks. */
    public void findMyMarks() {
        marks = new ArrayList<MarkListEntity>();
        loadNextPage(MINE);
    }

    /** The next page (FOUND or MINE). */
    public void loadNextPage(final int code) {
        // The page comes from the count held: 25 landmarks give page 2. After a short page the
        // count is not a multiple of ten, so the same page is asked for again and the duplicate
        // check keeps its landmarks from repeating.
        int page = marks.size() / PAGE_SIZE;
        String path = code == FOUND
                ? "/app/mark/findMarks/" + latitude + "/" + longitude + "/" + encode(city) + "/" + encode(tag) + "/"
                : "/app/mark/findMyMarks/";
        final String url = AppConstants.SERVER_URL + path + page + "/" + PAGE_SIZE + ".do";
        final int startedIn = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; a null result is treated as a failed request.
                final ArrayList<MarkListEntity> pageItems = DetailRequest.list(DetailRequest.get(url), MarkListEntity.class);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (startedIn != generation) {
                            return;
                        }
                        if (pageItems != null) {
                            // A deletion moves later landmarks up a page, so the page asked for
                            // may repeat some that the list holds; each shows once.
                            for (MarkListEntity item : pageItems) {
                                boolean shown = false;
                                for (MarkListEntity old : marks) {
                                    // Compares by id only, scanning every held landmark for each
                                    // new one.
                                    shown |= old.getId() == item.getId();
                                }
                                if (!shown) {
                                    marks.add(item);
                                }
                            }
                        }
                        // arg2 is -1 when the page holds fewer than ten: 7 gives -1, but 10 gives
                        // 0 even if nothing follows, and the next, empty page then gives -1. A
                        // failed page gives arg1 -1 and arg2 0.
                        handler.obtainMessage(code, pageItems == null ? -1 : 0,
                                pageItems != null && pageItems.size() < PAGE_SIZE ? -1 : 0, marks).sendToTarget();
                    }
                });
            }
        }).start();
    }

    /** Deletes the user's landmark at the position; on success it leaves the list. */
    public void delete(final int position) {
        // The position indexes the held list; the landmark itself is captured, so the reply
        // removes that landmark even if the list changed meanwhile.
        final MarkListEntity mark = marks.get(position);
        final String url = AppConstants.SERVER_URL + "/app/mark/deleteMark/" + mark.getId() + ".do";
        final int startedIn = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Success here means only that the reply was not null, and its content is not
                // read.
                final boolean done = DetailRequest.get(url) != null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (startedIn != generation) {
                            return;
                        }
                        if (done) {
                            marks.remove(mark);
                        }
                        handler.obtainMessage(DELETE, done ? 0 : -1, 0, marks).sendToTarget();
                    }
                });
            }
        }).start();
    }

    /** Drops the replies of the requests under way. */
    public void stop() {
        generation++;
    }

    /** stop, and lets go of the landmarks. */
    public void release() {
        stop();
        // Lists already handed to the adapter are not cleared; only this presenter starts again
        // empty.
        marks = new ArrayList<MarkListEntity>();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch is not reached.
            throw new IllegalStateException(e);
        }
    }
}
