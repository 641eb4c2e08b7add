package unnamed;

import android.os.Handler;

import com.melravex.bicycle.entity.tetminal.AuthManageEntity;

import java.util.ArrayList;

/**
 * The authorization lists, 30 a page: 1 the friends who let the user see their bike (with its
 * last position), 2 the friends the user lets see his; and taking an authorization back (3).
 * Each request runs on its own thread; its result comes to the handler as a message whose what
 * is the request code; for a page getResult() then holds it (null after a failure), for a take
 * back arg1 is 0 when it was done and obj the friend's account.
 */
public class AuthDataLoader {
    private static final int PAGE_SIZE = 30;
    /**
     * Code 1 asks for the friends letting the user see their bikes; any other code asks for those
     * the user lets see his.
     */
    private static final int TO_ME = 1;
    private static final int CANCEL = 3;

    private Handler handler;
    private ArrayList<AuthManageEntity> result;

    public AuthDataLoader(Handler handler) {
        this.handler = handler;
    }

    public ArrayList<AuthManageEntity> getResult() {
        return result;
    }

    /** The page (from 0) of the list 1 or 2. */
    public void request(final int code, int page) {
        final String url = ServerReplies.url((code == TO_ME ? "/app/dev/auth/findAuthToMe/" : "/app/dev/auth/findAuthByMe/")
                + page + "/" + PAGE_SIZE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<AuthManageEntity> page = ServerReplies.list(url, AuthManageEntity.class);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The page is stored before the message goes, so getResult() holds it when
                        // the message is handled; a later reply overwrites it.
                        result = page;
                        handler.obtainMessage(code).sendToTarget();
                    }
                });
            }
        }).start();
    }

    /** Takes back the authorization of the friend of the account (message 3). */
    public void cancel(final String account) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean done = ServerReplies.get(
                        ServerReplies.url("/app/dev/auth/cancelAuth/" + ServerReplies.encode(account))) != null;
                post(new Runnable() {
                    @Override
                    public void run() {
                        // arg1 is -1 when no reply came; obj is the account either way, so the row
                        // can be found.
                        handler.obtainMessage(CANCEL, done ? 0 : -1, 0, account).sendToTarget();
                    }
                });
            }
        }).start();
    }

    /** Drops the replies still to come. */
    public void release() {
        // With no handler, replies still on their threads are not posted.
        handler = null;
        result = null;
    }

    private void post(final Runnable delivery) {
        // The handler is read once, so a release between the check and the post cannot leave a
        // null to post on.
        final Handler target = handler;
        if (target == null) {
            return;
        }
        target.post(new Runnable() {
            @Override
            public void run() {
                // Checked again on delivery: a reply already queued when release ran is dropped.
                if (handler != null) {
                    delivery.run();
                }
            }
        });
    }
}
