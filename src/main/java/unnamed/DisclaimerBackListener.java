package unnamed;

import android.view.View;

import com.melravex.bicycle.view.newThings.DisclaimerActivity;

/**
 * The back button of the older disclaimer: like the back key, it hands the choice back.
 */
public class DisclaimerBackListener implements View.OnClickListener {
    private final DisclaimerActivity activity;

    public DisclaimerBackListener(DisclaimerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The same call the back key makes, so both leave with the same choice.
        DisclaimerActivity.returnResult(activity);
    }
}
