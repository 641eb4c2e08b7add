package unnamed;

import android.view.View;

import com.melravex.bicycle.view.square.activity.TeamMateActivity;

/**
 * The back button of the older team-mate map: closes it.
 */
public class TeamMateBackClickListener implements View.OnClickListener {
    private final TeamMateActivity activity;

    public TeamMateBackClickListener(TeamMateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Only finishes the screen. Pending refreshes check isFinishing and stop on their own.
        activity.finish();
    }
}
