/*
 * Closes the follows and fans screen when its back button is tapped, by finishing the activity it
 * holds.
 */
package unnamed;

import android.view.View;

import com.melravex.bicycle.view.personal.friend.CareAndFansActivity;

/**
 * The back button of the follows and fans lists: closes them.
 */
public class CareAndFansBackClickListener implements View.OnClickListener {
    private final CareAndFansActivity activity;

    public CareAndFansBackClickListener(CareAndFansActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
