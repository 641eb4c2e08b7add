/*
 * Builds each request's path from the code and the live id, runs it on a new thread, parses the
 * JSON reply by code and posts the result to the handler's thread. The paging state (listCode,
 * page) is shared between the caller and the worker threads: page moves on only when a list reply
 * succeeds and nothing has stopped or switched the list in the meantime. generation is captured
 * when a request starts and checked again on the handler's thread, so replies to stale requests
 * never reach the handler.
 */
package unnamed;

import android.os.Handler;

import com.hd.hdframe.model.TaskEntity;
import com.hd.hdframe.util.ErrorLogger;
import com.hd.hdframe.util.HttpUtil;
import com.melravex.bicycle.entity.community.Comments;
import com.melravex.bicycle.entity.live.ImageTexts;
import com.melravex.bicycle.entity.live.LiveDetailEntity;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.JsonUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The older live screens' requests, each on its own thread; the result comes to the handler as
 * a message whose what is the request code, arg1 0 for success or -1 for a failure, and obj
 * what was read: LIST and MY_LIST the next page of all lives or of the user's own (LiveItem,
 * ten a page), DETAIL the live (kept, see getDetail), IMAGE_TEXTS and COMMENTS the live's
 * posts and comments, RESUME, PAUSE and END the live's new state (read again after the change),
 * START a live of the user's, begun now with the name given.
 */
public class LiveRequest {
    public static final int LIST = 102;
    public static final int DETAIL = 103;
    public static final int RESUME = 104;
    public static final int PAUSE = 105;
    public static final int END = 106;
    public static final int IMAGE_TEXTS = 107;
    public static final int COMMENTS = 108;
    public static final int MY_LIST = 109;
    public static final int START = 110;
    /**
     * The number of items per list request, which is also the last number in the list path.
     */
    public static final int PAGE_SIZE = 10;

    /**
     * Volatile because worker threads read it in deliver while release clears it on the caller's
     * thread.
     */
    private volatile Handler handler;
    /**
     * Is -1 when made for the list, and the per-live paths then carry -1.
     */
    private final int liveId;
    /**
     * Written by worker threads in read and read by the caller through getDetail.
     */
    private volatile LiveDetailEntity detail;
    /** Replies of requests started before the last stop are dropped. */
    private volatile int generation;
    /**
     * The list (LIST or MY_LIST) that page belongs to; it is 0 until the first list request, so a
     * loadNextPage before that matches no case and sends nothing.
     */
    private int listCode;
    /**
     * The next page index to ask for, counting from 0; send takes a snapshot of it.
     */
    private int page;

    /** For the list of lives. */
    public LiveRequest(Handler handler) {
        this(handler, -1);
    }

    /** For one live. */
    public LiveRequest(Handler handler, int liveId) {
        this.handler = handler;
        this.liveId = liveId;
    }

    /** The live as last read. */
    public LiveDetailEntity getDetail() {
        return detail;
    }

    public void sendRequest(int code) {
        switch (code) {
            case LIST:
            case MY_LIST:
                // Switching lists starts again from page 0. Asking for the same list sends the
                // current page, which moves on only after a success, so a failed page is asked for
                // again; for example, LIST, a success, then MY_LIST sends MY_LIST page 0.
                if (code != listCode) {
                    listCode = code;
                    page = 0;
                }
                String list = code == LIST ? "/app/live/queryLives/" : "/app/live/queryMyLives/";
                // For example, LIST on page 2 gives /app/live/queryLives/2/10.do.
                send(code, list + page + "/" + PAGE_SIZE + ".do", null);
                break;
            case DETAIL:
                send(code, "/app/live/queryLive/" + liveId + ".do", null);
                break;
            case IMAGE_TEXTS:
                send(code, "/app/live/queryLiveImageTexts/" + liveId + ".do", null);
                break;
            case COMMENTS:
                send(code, "/app/live/queryLiveComments/" + liveId + ".do", null);
                break;
            case RESUME:
                send(code, "/app/live/resume/" + liveId + ".do", null);
                break;
            case PAUSE:
                send(code, "/app/live/pause/" + liveId + ".do", null);
                break;
            case END:
                send(code, "/app/live/end/" + liveId + ".do", null);
                break;
        }
    }

    /** The next page of the list asked for last. */
    public void loadNextPage() {
        // Repeats the last list code; it is the next page only if the previous reply advanced
        // page.
        sendRequest(listCode);
    }

    /** Begins a live of the user's now, under the name. */
    public void start(String name) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("title", name);
        // The only request with a body, and a non-null body makes send use POST instead of GET.
        send(START, "/app/live/start.do", JsonUtils.toJson2(params));
    }

    public void stopRequests() {
        // Requests under way still run, but their page does not advance and deliver drops their
        // reply.
        generation++;
    }

    public void release() {
        stopRequests();
        // After this, deliver returns before posting anything.
        handler = null;
    }

    private void send(final int code, final String path, final String body) {
        // Snapshots taken on the caller's thread; the worker compares them later to tell whether
        // the state moved on.
        final int startedIn = generation;
        final int askedPage = page;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                boolean ok = false;
                try {
                    String url = AppConstants.SERVER_URL + path;
                    String reply = body == null ? HttpUtil.get(new TaskEntity(url))
                            : HttpUtil.post(new TaskEntity(), url, body);
                    JSONObject json = new JSONObject(reply);
                    // A reply without a true success field counts as a failure, and its message,
                    // if any, becomes obj.
                    ok = json.optBoolean("success");
                    if (ok) {
                        result = read(code, reply);
                        if (code == LIST || code == MY_LIST) {
                            synchronized (LiveRequest.this) {
                                // Advances only if no stop, list switch or other advance happened
                                // since this request began; when two requests ask for the same
                                // page, only the first to succeed moves page on.
                                if (startedIn == generation && code == listCode && askedPage == page) {
                                    page = askedPage + 1;
                                }
                            }
                        }
                    } else {
                        result = json.optString("message");
                    }
                } catch (Exception e) {
                    // Network and parse errors all end here, giving arg1 -1 with a null obj.
                    ErrorLogger.log(e);
                    ok = false;
                }
                deliver(startedIn, code, ok, result);
            }
        }).start();
    }

    /**
     * Reads the reply's result field according to the code; the list codes never give null but an
     * empty list instead.
     */
    private Object read(int code, String reply) throws Exception {
        switch (code) {
            case LIST:
            case MY_LIST:
                ArrayList<LiveItem> items = JsonUtils.getJsonList(reply, "result", LiveItem.class);
                return items == null ? new ArrayList<LiveItem>() : items;
            case IMAGE_TEXTS:
                ArrayList<ImageTexts> texts = JsonUtils.getJsonList(reply, "result", ImageTexts.class);
                return texts == null ? new ArrayList<ImageTexts>() : texts;
            case COMMENTS:
                ArrayList<Comments> comments = JsonUtils.getJsonList(reply, "result", Comments.class);
                return comments == null ? new ArrayList<Comments>() : comments;
            case DETAIL:
                detail = JsonUtils.fromJsonClass(reply, "result", LiveDetailEntity.class);
                return detail;
            case RESUME:
            case PAUSE:
            case END:
                // The live's state after the change.
                String url = AppConstants.SERVER_URL + "/app/live/queryLive/" + liveId + ".do";
                // The change's own reply is only checked for success; the detail comes from a
                // second GET on this thread, and if that one throws, the whole request is
                // delivered as a failure.
                String again = HttpUtil.get(new TaskEntity(url));
                detail = JsonUtils.fromJsonClass(again, "result", LiveDetailEntity.class);
                return detail;
            default:
                // Reached by START, whose reply's result is read as a LiveItem.
                return JsonUtils.fromJsonClass(reply, "result", LiveItem.class);
        }
    }

    private void deliver(final int startedIn, final int code, final boolean ok, final Object result) {
        // Read once, so a release between here and the post cannot null the target used below.
        final Handler target = handler;
        if (target == null) {
            return;
        }
        target.post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the handler's thread, so a stop or release made there before
                // this runs still drops the reply; arg2 is always 0.
                if (startedIn == generation && handler != null) {
                    target.obtainMessage(code, ok ? 0 : -1, 0, result).sendToTarget();
                }
            }
        });
    }

    /** The server's message of a failure, or the text given when it sent none. */
    static String failure(Object message, String otherwise) {
        // For example, failure("", "x"), failure(null, "x") and a non-String message all give "x".
        return message instanceof String && !((String) message).isEmpty() ? (String) message : otherwise;
    }

    /** One live of a list: the live as the detail reads it, with its id. */
    public static class LiveItem extends LiveDetailEntity {
        private int id;

        public int getId() {
            return id;
        }
    }
}
