package unnamed;

import android.os.Handler;

import com.melravex.bicycle.entity.activity.PositionEntity;
import com.melravex.bicycle.util.AppConstants;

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
        final String url = AppConstants.SERVER_URL + "/app/activity/findTeamMates/" + activityId + ".do";
        final int startedIn = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<PositionEntity> mates = DetailRequest.list(DetailRequest.get(url), PositionEntity.class);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (startedIn == generation) {
                            handler.obtainMessage(TEAM_MATES, mates == null ? -1 : 0, 0, mates).sendToTarget();
                        }
                    }
                });
            }
        }).start();
    }

    /** Drops the reply of the request under way. */
    public void stopRequest() {
        generation++;
    }

    public void destroy() {
        stopRequest();
    }
}
