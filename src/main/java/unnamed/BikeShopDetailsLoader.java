package unnamed;

import android.os.Handler;

import com.melravex.bicycle.entity.bikeShop.BikeShopDetailsEntity;
import com.melravex.bicycle.entity.record.CommentPersonEntity;
import com.melravex.bicycle.util.AppConstants;

import java.util.ArrayList;

/**
 * The requests of the older bike shop detail, by code: load(100) the shop (getDetail), load(101)
 * its next comments (getData, null until the first are loaded); also 102 collect, 103 write a
 * comment (it joins getData once loaded), 104 delete one (it leaves getData). Results come to the handler as messages (see
 * DetailRequest).
 */
public class BikeShopDetailsLoader extends DetailRequest {
    public static final int DETAIL = 100;
    public static final int COMMENTS = 101;
    public static final int COLLECT = 102;
    public static final int COMMENT = 103;
    public static final int DELETE_COMMENT = 104;

    /**
     * Volatile, so a detail set on one thread is seen when read on another.
     */
    private volatile BikeShopDetailsEntity detail;
    private boolean commentsLoaded;

    public BikeShopDetailsLoader(Handler handler, int shopId) {
        super(handler, 9, shopId);
    }

    public BikeShopDetailsEntity getDetail() {
        return detail;
    }

    /** The comments loaded so far; null before the first are loaded. */
    public ArrayList<CommentPersonEntity> getData() {
        // The flag turns on when load(101) is called, not when its reply arrives, so this can be
        // non-null before any comment comes.
        return commentsLoaded ? comments() : null;
    }

    public void load(int code) {
        if (code == DETAIL) {
            final String url = AppConstants.SERVER_URL + "/app/store/queryStoreInfo/" + id + ".do";
            run(new Runnable() {
                @Override
                public void run() {
                    final BikeShopDetailsEntity read = object(get(url), BikeShopDetailsEntity.class);
                    // A reply that cannot be read as a shop is reported as -1.
                    deliver(DETAIL, read != null ? 0 : -1, 0, new Runnable() {
                        @Override
                        public void run() {
                            detail = read;
                        }
                    });
                }
            });
        } else if (code == COMMENTS) {
            // Set before the request, so a comment written meanwhile joins the list.
            commentsLoaded = true;
            loadComments(COMMENTS);
        }
    }

    public void collect(int state) {
        collect(COLLECT, state);
    }

    /** Writes the comment; it joins the comments once they are loaded. */
    public void comment(String content) {
        // commentsLoaded decides whether the new comment joins the list; before any load there is
        // none to join.
        comment(COMMENT, content, commentsLoaded);
    }

    /** Deletes the user's comment; it leaves the comments loaded. */
    public void deleteComment(final CommentPersonEntity comment) {
        final String url = AppConstants.SERVER_URL + "/app/social/deleteComment/" + type + "/" + id + "/"
                + comment.getId() + ".do";
        run(new Runnable() {
            @Override
            public void run() {
                // Any non-null reply counts as deleted.
                deliver(DELETE_COMMENT, get(url) != null ? 0 : -1, 0, new Runnable() {
                    @Override
                    public void run() {
                        comments().remove(comment);
                    }
                });
            }
        });
    }

    /** Drops the replies of the requests under way. */
    @Override
    public void stop() {
        super.stop();
    }

    public void destroy() {
        // After this, getDetail returns null.
        stop();
        detail = null;
    }
}
