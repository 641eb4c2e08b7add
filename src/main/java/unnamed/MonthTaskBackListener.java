package unnamed;

import android.view.View;

import com.melravex.bicycle.view.personal.activity.MonthTaskActivity;

/**
 * The back button of the month task: closes it.
 */
public class MonthTaskBackListener implements View.OnClickListener {
    private final MonthTaskActivity activity;

    public MonthTaskBackListener(MonthTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Finishing closes the month task and returns to the screen beneath it.
        activity.finish();
    }
}
