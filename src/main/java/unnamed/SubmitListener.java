package unnamed;

import android.view.View;

import com.melravex.bicycle.view.login.RegActivity;

/**
 * The older login screen's button: registers or logs in, as the screen's mode says.
 */
public class SubmitListener implements View.OnClickListener {
    private final RegActivity activity;

    public SubmitListener(RegActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Whether this registers or logs in is decided by the screen's current mode.
        RegActivity.submit(activity);
    }
}
