/*
 * Loads, pages and changes the comments of one detail item and sets its collected state, each by
 * an HTTP call on a new thread. run stamps each thread with the generation current when the
 * request began. deliver posts to the handler, where the stamp is compared with the generation
 * again, so stop() voids every reply still in flight. The shared comment list changes only inside
 * those posted runnables, on the handler's thread, and only on success.
 */
package unnamed;

import android.os.Handler;

import com.hd.hdframe.util.ErrorLogger;
import com.melravex.bicycle.entity.record.CommentPersonEntity;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.JsonUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The requests that the older detail screens share for the thing they show (a record, type 2; a
 * landmark, 3; an activity, 5; a bike shop, 9): its comments, oldest first, ten more at a time
 * after those loaded; writing and deleting a comment; and collecting it. Each request runs on its
 * own thread; its result comes to the handler as a message whose what is the caller's request
 * code, arg1 0 for success or -1 for a failure (arg2, for a collect, the state asked for).
 */
abstract class DetailRequest {
    /**
     * Page size for loadComments, whose offset is comments.size(); e.g. with 10 loaded, the next
     * request asks for 10 items starting at offset 10.
     */
    static final int COMMENT_PAGE = 10;

    protected final Handler handler;
    protected final int type;
    protected final int id;
    /**
     * Background threads never touch it: the offset is read on the calling thread, and additions
     * run in deliver's posted runnable.
     */
    private ArrayList<CommentPersonEntity> comments = new ArrayList<CommentPersonEntity>();
    /** Replies of requests started before the last stop are dropped. */
    private volatile int generation;
    /** The generation in which the request on this thread started. */
    private final ThreadLocal<Integer> startedGeneration = new ThreadLocal<Integer>();

    DetailRequest(Handler handler, int type, int id) {
        this.handler = handler;
        this.type = type;
        this.id = id;
    }

    /** The comments loaded so far (the list itself; a new comment joins it at the end). */
    ArrayList<CommentPersonEntity> comments() {
        return comments;
    }

    /** The first comments, as the detail brought them. */
    void setComments(ArrayList<CommentPersonEntity> first) {
        // A null first page becomes an empty list, so size() and addAll never meet null.
        comments = first != null ? first : new ArrayList<CommentPersonEntity>();
    }

    /** The next comments after those loaded. */
    void loadComments(final int code) {
        // The offset and the page size are fixed here, on the caller's thread, before the request
        // starts.
        final String url = AppConstants.SERVER_URL + "/app/social/findComments/" + type + "/" + id + "/"
                + comments.size() + "/" + COMMENT_PAGE + ".do";
        run(new Runnable() {
            @Override
            public void run() {
                // list returns null only for a failed or unparseable reply, so an empty page still
                // counts as success and adds nothing.
                final ArrayList<CommentPersonEntity> page = list(get(url), CommentPersonEntity.class);
                deliver(code, page != null ? 0 : -1, 0, new Runnable() {
                    @Override
                    public void run() {
                        comments.addAll(page);
                    }
                });
            }
        });
    }

    /** Writes the comment; it joins the comments loaded. */
    void comment(int code, String content) {
        comment(code, content, true);
    }

    /** Writes the comment; it joins the comments loaded when keep says so. */
    void comment(final int code, String content, final boolean keep) {
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("content", content);
        final String json = JsonUtils.toJson(body);
        final String url = AppConstants.SERVER_URL + "/app/social/comment/" + type + "/" + id + ".do";
        run(new Runnable() {
            @Override
            public void run() {
                // A reply without a parseable result object counts as failure, even if the server
                // took the comment.
                final CommentPersonEntity written = object(post(url, json), CommentPersonEntity.class);
                deliver(code, written != null ? 0 : -1, 0, new Runnable() {
                    @Override
                    public void run() {
                        if (keep) {
                            // With keep false the message still reports success, but the list is
                            // left unchanged.
                            comments.add(written);
                        }
                    }
                });
            }
        });
    }

    /** Deletes the user's comment; the screen takes it out of the comments loaded. */
    void deleteComment(int code, int commentId) {
        // arg2 is 0, and no change runs on success.
        send(code, "/app/social/deleteComment/" + type + "/" + id + "/" + commentId + ".do", 0);
    }

    /** Collects (state 1) or stops collecting (0) the thing; arg2 is the state asked for. */
    void collect(int code, int state) {
        // Any state other than 1 cancels; e.g. state 0 goes to cancelCollect and the message
        // carries arg2 0.
        send(code, (state == 1 ? "/app/collect/addCollect/" : "/app/collect/cancelCollect/") + type + "/" + id + ".do",
                state);
    }

    /** A request whose reply is only success or failure. */
    void send(final int code, String path, final int arg2) {
        final String url = AppConstants.SERVER_URL + path;
        run(new Runnable() {
            @Override
            public void run() {
                // Only whether a body came back matters; its content is ignored.
                deliver(code, get(url) != null ? 0 : -1, arg2, null);
            }
        });
    }

    void run(final Runnable request) {
        // Captured on the calling thread, so a stop() issued right after run() still voids this
        // request even if the thread starts late.
        final int startedIn = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // deliver reads this back, so it must be called on this worker thread; anywhere
                // else the ThreadLocal is unset and unboxing null would throw.
                startedGeneration.set(startedIn);
                request.run();
            }
        }).start();
    }

    /**
     * Hands the result over on the handler's thread, unless stop came in between; a successful
     * result first applies its change.
     */
    void deliver(final int code, final int result, final int arg2, final Runnable change) {
        final int startedIn = startedGeneration.get();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Compared on the handler's thread: e.g. a request started in generation 3 whose
                // stop() raises it to 4 is dropped without a message.
                if (startedIn != generation) {
                    return;
                }
                if (result == 0 && change != null) {
                    change.run();
                }
                // what is the caller's code, arg1 the result, and arg2 is passed through.
                handler.obtainMessage(code, result, arg2).sendToTarget();
            }
        });
    }

    /** The reply's body when it says success; null otherwise. */
    static String get(String url) {
        return checked(url, null);
    }

    static String post(String url, String json) {
        return checked(url, json);
    }

    private static String checked(String url, String json) {
        // A null json selects GET and anything else POST; ServerReplies decides what counts as
        // success.
        JSONObject reply = json == null ? ServerReplies.get(url) : ServerReplies.post(url, json);
        return reply == null ? null : reply.toString();
    }

    /** The reply's result as a cls, or null. */
    static <T> T object(String body, Class<T> cls) {
        try {
            // Parse errors are logged and folded into null, the same as a failed reply.
            return body == null ? null : JsonUtils.getJsonObject(body, "result", cls);
        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        }
    }

    /** The reply's result list (empty when the result is null), or null for a failed reply. */
    static <T> ArrayList<T> list(String body, Class<T> cls) {
        if (body == null) {
            return null;
        }
        try {
            ArrayList<T> items = JsonUtils.getJsonList(body, "result", cls);
            // A successful reply with no result list maps to an empty list, so null stays reserved
            // for failures.
            return items != null ? items : new ArrayList<T>();
        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        }
    }

    /** Drops the replies of the requests under way. */
    void stop() {
        // Replies already posted but not yet run are also caught, because the check happens inside
        // the posted runnable.
        generation++;
    }
}
