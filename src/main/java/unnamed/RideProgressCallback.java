package unnamed;

import com.melravex.bicycle.view.customView.goal.MySlider;
import com.melravex.bicycle.view.personal.activity.MonthTaskActivity;

/**
 * The ride slider reached the month's goal: the screen offers to share its picture.
 */
public class RideProgressCallback implements MySlider.FinishCallback {
    private final MonthTaskActivity activity;

    public RideProgressCallback(MonthTaskActivity activity) {
        this.activity = activity;
    }

    /**
     * Called once the slider reaches the month's goal.
     */
    @Override
    public void onFinish() {
        MonthTaskActivity.showPictureDialog(activity);
    }
}
