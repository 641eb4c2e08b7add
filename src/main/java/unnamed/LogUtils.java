package unnamed;

import com.melravex.bicycle.util.LogUtil;

/**
 * Debug output of the older screens, written through LogUtil (dropped unless it is enabled).
 */
public class LogUtils {

    public static void log(String name, String value) {
        LogUtil.logInfo(name, value);
    }

    public static void log(String name, int value) {
        LogUtil.logInt(name, value);
    }

    /**
     * This is the same as log(String, String): both go to LogUtil.logInfo.
     */
    public static void debug(String name, String value) {
        LogUtil.logInfo(name, value);
    }
}
