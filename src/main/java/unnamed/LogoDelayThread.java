package unnamed;

import com.melravex.bicycle.view.login.LogoActivity;

/**
 * The older start screen's timing: the logo fades in at once, and after a moment (as long as the
 * current program's splash shows) the screen moves on.
 */
public class LogoDelayThread extends Thread {
    private static final long SHOW_MILLIS = 1500;

    private final LogoActivity activity;

    public LogoDelayThread(LogoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The thread only posts messages; both steps run on the handler's thread. The move is due
        // 1500 ms after the fade-in is posted.
        LogoActivity.getHandler(activity).sendEmptyMessage(LogoHandler.FADE_IN);
        LogoActivity.getHandler(activity).sendEmptyMessageDelayed(LogoHandler.NEXT, SHOW_MILLIS);
    }
}
