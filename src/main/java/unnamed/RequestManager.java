package unnamed;

import android.os.Handler;

import com.melravex.bicycle.entity.person.PersonalWMYPKEntity;

import java.util.ArrayList;

/**
 * The riding rankings of the older ranking screens: the nearby riders (those of the user's city)
 * or the user and the riders he follows, by the distance ridden in total, this month or this
 * week. Each request runs on its own thread; its result comes to the handler as a message whose
 * what is the request code, arg1 0 for success or -1 for a failure, obj the riders, longest
 * distance first. Codes (the ranking screen's): 100/107 friends total, 101/108 friends this
 * month, 102/109 friends this week, 103/110 nearby total, 104/111 nearby this month, 105/112
 * nearby this week; these bring the top ten. request(way, data) brings a whole ranking.
 */
public class RequestManager {
    private static final int TOP = 10;
    private static final int WHOLE = 100;
    private static final String[] PERIODS = {"total", "month", "week"};

    private Handler handler;
    /** Replies of requests started before the last pause are dropped. */
    private volatile int generation;

    public RequestManager(Handler handler) {
        this.handler = handler;
    }

    /** The top ten of the ranking of the code. */
    public void request(int code) {
        // Codes 107 to 112 map onto the same six rankings as 100 to 105: both 102 and 109 give
        // index 2, friends this week.
        int index = code >= 107 ? code - 107 : code - 100;
        // Any other code (below 100, 106, or above 112) is ignored, and no message is sent.
        if (index < 0 || index > 5) {
            return;
        }
        // Indexes 0 to 2 are friends and 3 to 5 nearby; index % 3 picks total, month or week, so
        // 104 gives "around" and "month".
        fetch(code, index >= 3 ? "around" : "friend", PERIODS[index % 3], TOP);
    }

    /**
     * The whole ranking of the ranking screen's tab (way: 0 nearby, 1 friends) and period
     * ("totalPk", "monthPk", "weekPk"), under the code of its top ten (100 to 105).
     */
    public void request(int way, String data) {
        // Any data other than "monthPk" or "weekPk", null included, counts as "totalPk".
        int period = "monthPk".equals(data) ? 1 : "weekPk".equals(data) ? 2 : 0;
        // way 0 gives the nearby codes 103 to 105 and any other way the friends codes 100 to 102.
        fetch((way == 0 ? 103 : 100) + period, way == 0 ? "around" : "friend", PERIODS[period], WHOLE);
    }

    private void fetch(final int code, String scope, String period, int size) {
        final String url = ServerReplies.url("/app/social/findRanking/" + scope + "/" + period + "/" + size);
        // Taken at the start; the reply is delivered only if no pause has come since.
        final int startedIn = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<PersonalWMYPKEntity> riders = ServerReplies.list(url, PersonalWMYPKEntity.class);
                // Read once, so a release between this check and the post cannot leave a null
                // here.
                final Handler target = handler;
                if (target == null) {
                    return;
                }
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again when the post runs, since a pause or release may have come
                        // while the request was under way.
                        if (startedIn == generation && handler != null) {
                            // A null list means failure (arg1 -1); an empty ranking still counts
                            // as success.
                            target.obtainMessage(code, riders != null ? 0 : -1, 0, riders).sendToTarget();
                        }
                    }
                });
            }
        }).start();
    }

    /** Drops the replies of the requests under way. */
    public void pause() {
        // Every request started before this no longer matches, so its reply fails the check at
        // delivery.
        generation++;
    }

    public void release() {
        pause();
        handler = null;
    }
}
