package unnamed;

import android.view.View;

import com.melravex.bicycle.view.square.activity.ApplyPersonListActivity;

/**
 * The back button of the older sign-up list: closes it.
 */
public class ApplyPersonBackClickListener implements View.OnClickListener {
    private final ApplyPersonListActivity activity;

    public ApplyPersonBackClickListener(ApplyPersonListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Finishing returns to the screen that opened this one.
        activity.finish();
    }
}
