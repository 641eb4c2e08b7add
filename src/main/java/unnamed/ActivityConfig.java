package unnamed;

import com.melravex.bicycle.util.LogUtil;

/**
 * The older screens' debug switch, turned on as each screen is made: the app's log output
 * (LogUtil), as ToastUtil.setEnabled.
 */
public class ActivityConfig {

    public static void setEnabled(boolean enabled) {
        // LogUtil's switch is shared by every screen, not just the one being made.
        LogUtil.setEnabled(enabled);
    }
}
