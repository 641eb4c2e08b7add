/*
 * Loads a landmark and its comments and sends the comment and collect actions, all through
 * DetailRequest's helpers, which are built with the handler, 3 and the landmark id.
 * request(DETAIL) reads the landmark and then its first comment page in one background task, and
 * sets both together. request(COMMENTS), collect, comment and deleteComment pass their message
 * codes on to the inherited methods. stopLoading and release both call stop, and release also
 * clears the landmark.
 */
package unnamed;

import android.os.Handler;

import com.melravex.bicycle.entity.mark.MarkDetailEntity;
import com.melravex.bicycle.entity.record.CommentPersonEntity;
import com.melravex.bicycle.util.AppConstants;

import java.util.ArrayList;

/**
 * The requests of the older landmark detail: request(100) the landmark with its first comments
 * (getDetail(), getComments()), request(102) more comments, collect(state) collect it (101); also
 * comment (103), deleteComment (104). stopLoading() drops the replies under way, release() also
 * lets go of the landmark.
 * Results come to the handler as messages (see DetailRequest).
 */
public class MarkPresenter extends DetailRequest {
    /**
     * These are the message codes, used as the what of the message the handler receives for each
     * request.
     */
    public static final int DETAIL = 100;
    public static final int COLLECT = 101;
    public static final int COMMENTS = 102;
    public static final int COMMENT = 103;
    public static final int DELETE_COMMENT = 104;

    /**
     * It is assigned only in the runnable handed to deliver, read by getDetail, and cleared by
     * release.
     */
    private volatile MarkDetailEntity detail;

    public MarkPresenter(Handler handler, int markId) {
        super(handler, 3, markId);
    }

    /** The landmark as last read. */
    public MarkDetailEntity getDetail() {
        return detail;
    }

    /** The comments loaded so far. */
    public ArrayList<CommentPersonEntity> getComments() {
        return comments();
    }

    public void request(int code) {
        if (code == DETAIL) {
            // For id 7 this is SERVER_URL + "/app/mark/findMark/7.do". The comments URL always
            // asks for the first page (0) of COMMENT_PAGE items.
            final String url = AppConstants.SERVER_URL + "/app/mark/findMark/" + id + ".do";
            final String commentsUrl = AppConstants.SERVER_URL + "/app/social/findComments/" + type + "/" + id
                    + "/0/" + COMMENT_PAGE + ".do";
            run(new Runnable() {
                @Override
                public void run() {
                    final MarkDetailEntity read = object(get(url), MarkDetailEntity.class);
                    // The comments are fetched only when the landmark was read. A failed read
                    // sends arg1 -1 and passes null for both the landmark and the comments.
                    final ArrayList<CommentPersonEntity> first = read == null ? null
                            : list(get(commentsUrl), CommentPersonEntity.class);
                    // Both fields are set only inside the runnable passed to deliver, never
                    // directly on this task's own path.
                    deliver(DETAIL, read != null ? 0 : -1, 0, new Runnable() {
                        @Override
                        public void run() {
                            detail = read;
                            setComments(first);
                        }
                    });
                }
            });
        } else if (code == COMMENTS) {
            loadComments(COMMENTS);
        }
    }

    /** Collects (1) or stops collecting (0) the landmark. */
    public void collect(int state) {
        collect(COLLECT, state);
    }

    public void comment(String content) {
        comment(COMMENT, content);
    }

    public void deleteComment(int commentId) {
        deleteComment(DELETE_COMMENT, commentId);
    }

    /** Drops the replies of the requests under way. */
    public void stopLoading() {
        stop();
    }

    /** stopLoading, and lets go of the landmark. */
    public void release() {
        stop();
        detail = null;
    }
}
