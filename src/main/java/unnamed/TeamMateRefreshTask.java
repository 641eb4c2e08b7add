package unnamed;

import com.melravex.bicycle.view.square.activity.TeamMateActivity;

/**
 * The older team-mate map's refresh: asks again where the riders are.
 */
public class TeamMateRefreshTask implements Runnable {
    private final TeamMateActivity activity;

    public TeamMateRefreshTask(TeamMateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Skipped once the screen is finishing. No reply follows, and no further refresh.
        if (!activity.isFinishing()) {
            TeamMateActivity.getMateRequest(activity).requestTeamMates(TeamMateActivity.getActivityId(activity));
        }
    }
}
