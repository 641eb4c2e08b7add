package unnamed;

import android.content.Context;
import android.os.Handler;

import com.melravex.bicycle.entity.person.PersonalInformationEntity;
import com.melravex.bicycle.util.CryptUtil;
import com.melravex.bicycle.util.JsonUtils;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The signed-in user's profile on the older profile screen: fetched from the server and kept on
 * the phone (so it shows at once, and without a network), and changed on the server. Each request
 * runs on its own thread; its result comes to the handler as a message whose what is the request
 * code and whose arg1 is 0 for success or -1 for a failure, obj the profile (or, for a new head
 * picture, its stored name):
 * 100 the kept profile (only sent when one is kept), the fetched profile under the code given to
 * fetch (101), a new head picture (102: the picture is uploaded, then set), a changed profile
 * under the code given to submit (103 the city, 104 the other fields), a new password (105).
 */
public class PersonalInfoPresenter {
    private static final int KEPT = 100;
    private static final String KEPT_PREFIX = "personalInfo_";

    private final Handler handler;
    private final String account;
    private final Context context;
    /** Replies of requests started before the last pause are dropped. */
    private volatile int generation;

    public PersonalInfoPresenter(Handler handler, String account, Context context) {
        this.handler = handler;
        this.account = account;
        // The application context is kept, so the worker threads started here do not hold on to
        // the screen.
        this.context = context.getApplicationContext();
    }

    /** The profile from the server; kept on the phone when it came. */
    public void fetch(final int code) {
        // Read on the caller's thread before the thread starts: a pause from now on makes this
        // reply stale.
        final int startedIn = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                PersonalInformationEntity info = ServerReplies.object(
                        ServerReplies.url("/app/user/findPersonalInfo/" + ServerReplies.encode(account)),
                        PersonalInformationEntity.class);
                if (info != null) {
                    // Kept before the stale check, so a later load shows this profile even when a
                    // pause dropped the reply.
                    keep(info);
                }
                // A null profile is the failure case, so obj is null with arg1 -1.
                deliver(startedIn, code, info != null ? 0 : -1, info);
            }
        }).start();
    }

    /** The profile kept on the phone, as message 100; nothing when none is kept. */
    public void load() {
        String kept = PrefsHelper.getString(context, KEPT_PREFIX + account);
        // Nothing kept, or an empty value, sends no message at all; the handler must not wait for
        // 100.
        if (kept == null || kept.isEmpty()) {
            return;
        }
        // A kept value that does not parse also sends nothing. This runs on the caller's thread.
        PersonalInformationEntity info = JsonUtils.fromJsonClass(kept, PersonalInformationEntity.class);
        if (info != null) {
            handler.obtainMessage(KEPT, 0, 0, info).sendToTarget();
        }
    }

    /** Sends the changed profile; when the server has it, it is the one kept. */
    public void submit(final int code, final PersonalInformationEntity info) {
        // Turned into JSON on the caller's thread, before the request starts.
        final String json = JsonUtils.toJson(info);
        final int startedIn = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any non-null reply counts as success.
                boolean done = ServerReplies.post(ServerReplies.url("/app/user/updatePersonalInfo"), json) != null;
                if (done) {
                    keep(info);
                }
                deliver(startedIn, code, done ? 0 : -1, info);
            }
        }).start();
    }

    /**
     * 102: uploads the picture at the path and makes it the head picture (obj its stored name);
     * 105: sets the new password, sent encrypted as at login.
     */
    public void submit(final int code, final String value) {
        final int startedIn = generation;
        if (code == 105) {
            final String json;
            try {
                // put cannot fail for a fixed key and a string value, so a JSONException here is
                // treated as a bug.
                json = new JSONObject().put("password", CryptUtil.encrypt(value)).toString();
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean done = ServerReplies.post(ServerReplies.url("/app/user/updatePassword"), json) != null;
                    // A password change never carries an obj.
                    deliver(startedIn, code, done ? 0 : -1, null);
                }
            }).start();
            return;
        }
        // Every code other than 105 comes here and treats value as a picture path.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> paths = new ArrayList<String>();
                paths.add(value);
                ArrayList<String> stored = ServerReplies.upload(paths);
                // Only the first stored name is used; a failed or empty upload means failure.
                String name = stored == null || stored.isEmpty() ? null : stored.get(0);
                boolean done = name != null && ServerReplies.get(
                        ServerReplies.url("/app/user/updatePersonalIcon/" + ServerReplies.encode(name))) != null;
                deliver(startedIn, code, done ? 0 : -1, done ? name : null);
            }
        }).start();
    }

    /** Drops the replies of the requests under way. */
    public void pause() {
        // Only equality with startedIn matters, so wrapping past Integer.MAX_VALUE does no harm.
        generation++;
    }

    public void release() {
        // Requests under way still run to their end, and fetch and submit still keep the profile;
        // only their replies are dropped.
        pause();
    }

    private void keep(PersonalInformationEntity info) {
        PrefsHelper.putString(context, KEPT_PREFIX + account, JsonUtils.toJson(info));
    }

    private void deliver(final int startedIn, final int code, final int result, final Object obj) {
        // The check runs on the handler's thread, so a pause between the post and this run also
        // drops the reply.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (startedIn == generation) {
                    handler.obtainMessage(code, result, 0, obj).sendToTarget();
                }
            }
        });
    }
}
