package unnamed;

import android.view.View;

import com.melravex.bicycle.view.personal.friend.CareAndFansActivity;

/**
 * The back button of the follows and fans lists: closes them.
 */
public class bcm implements View.OnClickListener {
    private final CareAndFansActivity activity;

    public bcm(CareAndFansActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Only closes the screen; no result is set.
        activity.finish();
    }
}
