package unnamed;

import android.os.Handler;

import com.melravex.bicycle.entity.record.CommentPersonEntity;
import com.melravex.bicycle.entity.record.FriendRecordEntity;
import com.melravex.bicycle.util.AppConstants;

import java.util.ArrayList;

/**
 * The requests of the older record detail (a feel, record type 2), by code: 100 the record
 * (getRecord), 101 the next who praised it (getPraisers), 102 its next comments, 104 praise it,
 * 106 (requestById) take the praise back; also 103 write a comment, 107 delete one. A change of
 * praise drops the praisers loaded, so they are read again. Results come to the handler as
 * messages (see DetailRequest).
 */
public class RecordDataLoader extends DetailRequest {
    public static final int RECORD = 100;
    public static final int PRAISERS = 101;
    public static final int COMMENTS = 102;
    public static final int COMMENT = 103;
    public static final int PRAISE = 104;
    public static final int UNPRAISE = 106;
    public static final int DELETE_COMMENT = 107;

    private volatile FriendRecordEntity record;
    private ArrayList<CommentPersonEntity> praisers;

    public RecordDataLoader(int recordId, Handler handler) {
        // Type 2 is a feel; type and id go into every request's path.
        super(handler, 2, recordId);
    }

    public FriendRecordEntity getRecord() {
        return record;
    }

    /** The record passed in or kept from before. */
    public void setRecord(FriendRecordEntity record) {
        this.record = record;
    }

    /** Who praised the record, as loaded so far; null before the first are loaded. */
    public ArrayList<CommentPersonEntity> getPraisers() {
        return praisers;
    }

    /** The comments loaded so far. */
    public ArrayList<CommentPersonEntity> getComments() {
        return comments();
    }

    public void request(int code) {
        switch (code) {
            case RECORD:
                // With record id 57 this asks for SERVER_URL + "/app/social/findRecord/2/57.do".
                final String url = AppConstants.SERVER_URL + "/app/social/findRecord/" + type + "/" + id + ".do";
                run(new Runnable() {
                    @Override
                    public void run() {
                        final FriendRecordEntity read = object(get(url), FriendRecordEntity.class);
                        // arg1 is 0 when the reply could be read as a record and -1 otherwise. The
                        // record field is set only in the runnable handed to deliver, not here on
                        // the worker thread.
                        deliver(RECORD, read != null ? 0 : -1, 0, new Runnable() {
                            @Override
                            public void run() {
                                record = read;
                            }
                        });
                    }
                });
                break;
            case PRAISERS:
                // The offset is how many praisers are loaded, 0 before the first page. With 20
                // loaded, the path ends "/2/57/20/" + COMMENT_PAGE + ".do".
                final String praisersUrl = AppConstants.SERVER_URL + "/app/social/findPraises/" + type + "/" + id + "/"
                        + (praisers == null ? 0 : praisers.size()) + "/" + COMMENT_PAGE + ".do";
                run(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<CommentPersonEntity> page = list(get(praisersUrl), CommentPersonEntity.class);
                        deliver(PRAISERS, page != null ? 0 : -1, 0, new Runnable() {
                            @Override
                            public void run() {
                                // The list is made on the first page only, so null keeps meaning
                                // nothing is loaded yet, as getPraisers says.
                                if (praisers == null) {
                                    praisers = new ArrayList<CommentPersonEntity>();
                                }
                                praisers.addAll(page);
                            }
                        });
                    }
                });
                break;
            case COMMENTS:
                loadComments(COMMENTS);
                break;
            case PRAISE:
                praise(PRAISE, "/app/social/praiseRecord/");
                break;
        }
    }

    /** Takes the user's praise of the record back (code 106). */
    public void requestById(int recordId, int code) {
        // Other codes do nothing here.
        if (code == UNPRAISE) {
            praise(UNPRAISE, "/app/social/cancelPraiseRecord/");
        }
    }

    /**
     * Praising and taking the praise back count as done for any reply at all, and as failed (-1)
     * when none came.
     */
    private void praise(int code, String path) {
        final String url = AppConstants.SERVER_URL + path + type + "/" + id + ".do";
        final int result = code;
        run(new Runnable() {
            @Override
            public void run() {
                deliver(result, get(url) != null ? 0 : -1, 0, new Runnable() {
                    @Override
                    public void run() {
                        // Dropping the praisers makes the next PRAISERS request start again at
                        // offset 0, so the list shows the change.
                        praisers = null;
                    }
                });
            }
        });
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

    public void release() {
        // Pending replies are dropped before the record and praisers are forgotten.
        stop();
        record = null;
        praisers = null;
    }
}
