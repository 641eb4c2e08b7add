package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.util.PrefUtil;
import com.melravex.bicycle.view.login.GuideActivity;
import com.melravex.bicycle.view.login.LogoActivity;
import com.melravex.bicycle.view.login.RegActivity;

/**
 * The older start screen's steps: fades the logo in, then moves on and closes: to the guide on
 * the first run, to the program's main screen for a user who stays logged in, otherwise to the
 * login screen (with the logo animation).
 */
public class LogoHandler extends Handler {
    static final int FADE_IN = 0;
    static final int NEXT = 1;

    private final LogoActivity activity;

    public LogoHandler(LogoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case FADE_IN:
                LogoActivity.fadeIn(activity);
                break;
            case NEXT:
                // A start screen that is already closing, for example after back was pressed
                // during the delay, opens nothing.
                if (activity.isFinishing()) {
                    return;
                }
                Intent next;
                // The guide comes first: until "appGuide" is true, even a user who stays logged in
                // sees the guide.
                if (!PrefsHelper.getBoolean(activity, "appGuide")) {
                    next = new Intent(activity, GuideActivity.class);
                } else if (PrefUtil.getBoolean(activity, "autologin")) {
                    next = new Intent(activity, MainActivity.class);
                } else {
                    next = new Intent(activity, RegActivity.class);
                    // Only the login route asks for the logo animation.
                    next.putExtra("isLoadAnim", true);
                }
                activity.startActivity(next);
                // The start screen closes, so back from the next screen does not return to it.
                activity.finish();
                break;
        }
    }
}
