/*
 * Runs route saves and nearby searches on new threads and applies each reply on the handler's
 * thread before sending the message. It keeps the saved route, the latest nearby results and the
 * JSON of the results last marked as shown. A nearby result whose JSON equals the shown JSON is
 * reported as -2. stop drops the replies of requests already running; release also clears the kept
 * route and results.
 */
package unnamed;

import android.os.Handler;

import com.melravex.bicycle.entity.navi.NaviEntity;
import com.melravex.bicycle.entity.other.NearBySearchEntity;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.JsonUtils;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Two server tasks of the older map screens, each on its own thread, with the result coming to
 * the handler as a message:
 * <ul>
 * <li>saving a planned navigation route: what 200, arg1 0 when saved (getSavedRoute() then is
 * the route with the id the server gave it) or -1;</li>
 * <li>the marks, activities, shops and people near a point: what is the request code, arg1 0 for
 * new results (getResults()), -2 for the same results as those last shown (markResultsShown()),
 * -1 for a failure.</li>
 * </ul>
 */
public class RouteSaver {
    private static final int SAVED = 200;

    private final Handler handler;
    private NaviEntity savedRoute;
    private ArrayList<NearBySearchEntity> results = new ArrayList<NearBySearchEntity>();
    private String shownResults;
    /** Replies of requests started before the last stop are dropped. */
    private volatile int generation;

    public RouteSaver(Handler handler) {
        this.handler = handler;
    }

    /** Saves the route. */
    public void saveRoute(final NaviEntity route) {
        final String url = AppConstants.SERVER_URL + "/app/route/saveNaviLine.do";
        // The route is serialized on the calling thread before the request starts, and that text
        // is what gets posted.
        final String json = JsonUtils.toJson(route);
        final int startedIn = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = ServerReplies.post(url, json);
                // The reply's result field is the new id: {"result": 42} gives 42. No reply, or no
                // result field, gives -1, which is a failure; an id of 0 counts as saved.
                final int savedId = reply == null ? -1 : reply.optInt("result", -1);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (startedIn != generation) {
                            return;
                        }
                        if (savedId >= 0) {
                            route.setId(savedId);
                            // Only a saved route, with its id set, is kept; a failure leaves the
                            // previously saved route in place.
                            savedRoute = route;
                        }
                        handler.obtainMessage(SAVED, savedId >= 0 ? 0 : -1, 0).sendToTarget();
                    }
                });
            }
        }).start();
    }

    /** The route as saved, with its id. */
    public NaviEntity getSavedRoute() {
        return savedRoute;
    }

    /** Looks for what is near the point. */
    public void findNearby(final int code, double longitude, double latitude) {
        // The URL path holds latitude before longitude, the reverse of the parameter order.
        final String url = AppConstants.SERVER_URL + "/app/social/findNearby/" + latitude + "/" + longitude + ".do";
        final int startedIn = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<NearBySearchEntity> items = ServerReplies.list(url, NearBySearchEntity.class);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (startedIn != generation) {
                            return;
                        }
                        // A failure (a null list) keeps the previous results and sends status -1.
                        int status = -1;
                        if (items != null) {
                            // Results are compared by their JSON text. shownResults is null until
                            // markResultsShown is called, so the first successful search always
                            // reports 0. The results are replaced even when they match.
                            status = JsonUtils.toJson(items).equals(shownResults) ? -2 : 0;
                            results = items;
                        }
                        handler.obtainMessage(code, status, 0).sendToTarget();
                    }
                });
            }
        }).start();
    }

    /** The results of the last search. */
    public ArrayList<NearBySearchEntity> getResults() {
        return results;
    }

    /** Notes the last results as shown, so a search that brings them again reports -2. */
    public void markResultsShown() {
        shownResults = JsonUtils.toJson(results);
    }

    /** Drops the replies of the requests under way. */
    public void stop() {
        generation++;
    }

    /** stop, and lets go of what was kept. */
    public void release() {
        stop();
        savedRoute = null;
        // results is reset to an empty list rather than null, so getResults never returns null.
        // shownResults is kept, so results matching the last marked ones still report -2.
        results = new ArrayList<NearBySearchEntity>();
    }
}
