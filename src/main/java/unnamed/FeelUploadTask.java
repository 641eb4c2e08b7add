package unnamed;

import android.os.Handler;

import com.melravex.bicycle.entity.record.NewFeelEntity;
import com.melravex.bicycle.util.JsonUtils;

import java.util.ArrayList;

/**
 * Shares a new feel (a picture with its words, where it was taken) from the older screens: the
 * picture files are uploaded to the file store, then the feel is published with their stored
 * names; it then shows among the user's records. The result comes to the handler as message 103,
 * arg1 0 when published, -1 otherwise.
 */
public class FeelUploadTask {
    private static final int SHARED = 103;

    private Handler handler;
    /** Replies of uploads started before the last stop are dropped. */
    private volatile int generation;

    public FeelUploadTask(Handler handler, Object options) {
        this.handler = handler;
    }

    public void upload(final NewFeelEntity feel) {
        // The generation at start. stopRequest() and release() bump it, so a reply whose number no
        // longer matches is dropped.
        final int startedIn = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean done = publish(feel);
                // Read once: release() may null the field from another thread, and the local copy
                // is what gets posted to.
                final Handler target = handler;
                if (target == null) {
                    return;
                }
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the handler's thread just before sending, so a stop between
                        // the network call and delivery still drops the reply.
                        if (startedIn == generation && handler != null) {
                            target.obtainMessage(SHARED, done ? 0 : -1, 0).sendToTarget();
                        }
                    }
                });
            }
        }).start();
    }

    /** Drops the result of the upload under way. */
    public void stopRequest() {
        generation++;
    }

    public void release() {
        stopRequest();
        handler = null;
    }

    /** Uploads the feel's pictures and publishes it; whether the server has it (worker thread). */
    static boolean publish(NewFeelEntity feel) {
        ArrayList<String> pictures = feel.getTp();
        if (pictures != null && !pictures.isEmpty()) {
            ArrayList<String> stored = ServerReplies.upload(pictures);
            // Every picture must get a stored name; a partial upload fails the whole feel rather
            // than publish it with pictures missing.
            if (stored == null || stored.size() != pictures.size()) {
                return false;
            }
            // The local paths are swapped for stored names, and the count is kept in step, before
            // the feel is turned into JSON.
            feel.setTp(stored);
            feel.setTpgs(stored.size());
        }
        return ServerReplies.post(ServerReplies.url("/app/social/publishFeel"), JsonUtils.toJson(feel)) != null;
    }
}
