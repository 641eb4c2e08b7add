package unnamed;

import android.os.Handler;

import com.melravex.bicycle.entity.activity.ActDetailEntity;
import com.melravex.bicycle.entity.record.CommentPersonEntity;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The requests of the older activity detail, by code: 100 the activity (getDetail, its first
 * comments in getComments), 101 sign up, 102 cancel the sign-up, 104 more comments, 108 end the
 * activity (the organiser; the result is the activity read again, as 100). Also 103 collect, 105
 * write a comment, 106 cancel the activity with a reason, 107 delete a comment. Results come to
 * the handler as messages (see DetailRequest).
 */
public class ActPresenter extends DetailRequest {
    public static final int DETAIL = 100;
    public static final int APPLY = 101;
    public static final int CANCEL_APPLY = 102;
    public static final int COLLECT = 103;
    public static final int COMMENTS = 104;
    public static final int COMMENT = 105;
    public static final int CANCEL = 106;
    public static final int DELETE_COMMENT = 107;
    public static final int END = 108;

    /**
     * Volatile so that getDetail on another thread sees the activity last read; release clears it.
     */
    private volatile ActDetailEntity detail;

    public ActPresenter(Handler handler, int activityId) {
        super(handler, 5, activityId);
    }

    public ActDetailEntity getDetail() {
        return detail;
    }

    public ArrayList<CommentPersonEntity> getComments() {
        return comments();
    }

    /**
     * Codes with no case here do nothing. Collect, comment, cancel and delete-comment go through
     * their own methods.
     */
    public void request(int code) {
        switch (code) {
            case DETAIL:
                loadDetail(DETAIL, null);
                break;
            case APPLY:
                send(code, "/app/activity/apply/" + id + ".do", 0);
                break;
            case CANCEL_APPLY:
                send(code, "/app/activity/cancelApply/" + id + ".do", 0);
                break;
            case COMMENTS:
                loadComments(code);
                break;
            case END:
                // Ending is delivered under DETAIL, so the handler treats it like a fresh read of
                // the activity.
                loadDetail(DETAIL, "/app/activity/endActivity/" + id + ".do");
                break;
        }
    }

    /** The activity, read after the change the path makes (if any). */
    private void loadDetail(final int code, final String changePath) {
        final String url = AppConstants.SERVER_URL + "/app/activity/findActivity/" + id + ".do";
        run(new Runnable() {
            @Override
            public void run() {
                // The change request's reply is not checked. Success is judged only on the
                // activity read afterwards.
                if (changePath != null) {
                    get(AppConstants.SERVER_URL + changePath);
                }
                final ActDetailEntity read = object(get(url), ActDetailEntity.class);
                deliver(code, read != null ? 0 : -1, 0, new Runnable() {
                    @Override
                    public void run() {
                        // Detail and comments are replaced together, inside the runnable handed to
                        // deliver.
                        detail = read;
                        setComments(read.getPl());
                    }
                });
            }
        });
    }

    public void setCollected(int state) {
        collect(COLLECT, state);
    }

    public void comment(String content) {
        comment(COMMENT, content);
    }

    public void deleteComment(int commentId) {
        deleteComment(DELETE_COMMENT, commentId);
    }

    /** Cancels the activity (the organiser), telling the riders why. */
    public void cancel(String reason) {
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("reason", reason);
        // The JSON body is built on the calling thread, before the worker starts.
        final String json = JsonUtils.toJson(body);
        final String url = AppConstants.SERVER_URL + "/app/activity/cancelActivity/" + id + ".do";
        run(new Runnable() {
            @Override
            public void run() {
                // Success here only means post returned a reply, whatever that reply says.
                deliver(CANCEL, post(url, json) != null ? 0 : -1, 0, null);
            }
        });
    }

    public void pause() {
        stop();
    }

    /**
     * Unlike pause, release also drops the activity already read.
     */
    public void release() {
        stop();
        detail = null;
    }
}
