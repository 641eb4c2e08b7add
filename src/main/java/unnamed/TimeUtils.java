package unnamed;

import com.melravex.bicycle.util.DateUtils;

/**
 * Times on the older record screens.
 */
public class TimeUtils {

    /** The time in milliseconds as yyyy-MM-dd HH:mm. */
    public static String formatTime(long millis) {
        // Minute precision; seconds are dropped.
        return DateUtils.formatMillis(DateUtils.DATE_MINUTE_FORMAT, millis);
    }
}
