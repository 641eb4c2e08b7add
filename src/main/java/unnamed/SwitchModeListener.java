package unnamed;

import android.view.View;

import com.melravex.bicycle.view.login.RegActivity;

/**
 * The older login screen's prompt under the button: switches between registering and logging in.
 */
public class SwitchModeListener implements View.OnClickListener {
    private final RegActivity activity;

    public SwitchModeListener(RegActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The screen flips its own mode; this listener holds no state.
        RegActivity.switchMode(activity);
    }
}
