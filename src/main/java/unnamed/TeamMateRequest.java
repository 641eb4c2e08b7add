package unnamed;

import android.os.Handler;

import com.hd.hdframe.util.ErrorLogger;
import com.melravex.bicycle.entity.activity.PositionEntity;
import com.melravex.bicycle.util.AppConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The older team-mate map's request: where the riders of an activity are (its organiser and
 * those signed up, each at their last known position). The result comes to the handler as a
 * message: what TEAM_MATES, arg1 0 for success or -1 for a failure, obj the riders
 * (PositionEntity).
 */
public class TeamMateRequest {
    public static final int TEAM_MATES = 1;

    private final Handler handler;
    /** Replies of requests started before the last stop are dropped. */
    private volatile int generation;

    public TeamMateRequest(Handler handler) {
        this.handler = handler;
    }

    public void requestTeamMates(int activityId) {
        // The id goes into the path as it is, followed by ".do".
        final String url = AppConstants.SERVER_URL + "/app/activity/findTeamMates/" + activityId + ".do";
        // Read before the thread starts, so a stop made after this call drops its reply.
        final int startedIn = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null body means the request failed; mates() then gives null.
                final ArrayList<PositionEntity> mates = mates(DetailRequest.get(url));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Compared on the handler's thread, just before delivery.
                        if (startedIn == generation) {
                            // A null list means failure (-1). An empty list is success with no
                            // riders.
                            handler.obtainMessage(TEAM_MATES, mates == null ? -1 : 0, 0, mates).sendToTarget();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The riders of the reply; null for a failed reply. Read field by field: the entity also holds a
     * picture (a Bitmap) that a reply never carries.
     */
    private static ArrayList<PositionEntity> mates(String body) {
        if (body == null) {
            return null;
        }
        try {
            // A missing or non-array "result" gives an empty list, not a failure.
            JSONArray rows = new JSONObject(body).optJSONArray("result");
            ArrayList<PositionEntity> mates = new ArrayList<PositionEntity>();
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                PositionEntity mate = new PositionEntity();
                // With opt getters, missing text fields become empty strings and missing numbers
                // become NaN.
                mate.setZh(row.optString("zh"));
                mate.setNc(row.optString("nc"));
                mate.setTx(row.optString("tx"));
                mate.setJd(row.optDouble("jd"));
                mate.setWd(row.optDouble("wd"));
                // The distance is narrowed to float.
                mate.setJl((float) row.optDouble("jl"));
                mates.add(mate);
            }
            return mates;
        } catch (Exception e) {
            // Malformed JSON, or a row that is not an object, is logged and counts as a failure.
            ErrorLogger.log(e);
            return null;
        }
    }

    /** Drops the reply of the request under way. */
    public void stopRequest() {
        // The request's thread keeps running; only its delivery is dropped.
        generation++;
    }

    public void destroy() {
        stopRequest();
    }
}
