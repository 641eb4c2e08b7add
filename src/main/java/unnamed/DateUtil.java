package unnamed;

import com.melravex.bicycle.util.DateUtils;

/**
 * Today's date of the older trace screen, in a pattern such as "yyyy-MM-dd".
 */
public class DateUtil {

    /**
     * The pattern goes to DateUtils unchanged, so the same pattern gives the same format on both
     * screens.
     */
    public static String formatNow(String pattern) {
        return DateUtils.formatNow(pattern);
    }
}
