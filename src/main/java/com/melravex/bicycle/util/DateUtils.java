package com.melravex.bicycle.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and calendar arithmetic in the device's time zone. Times are epoch
 * milliseconds unless a name says seconds.
 */
public class DateUtils {

    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String DATE_MINUTE_FORMAT = "yyyy-MM-dd HH:mm";
    public static final String DATE_SECOND_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final long MINUTE_MILLIS = 60 * 1000L;
    private static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final long DAY_MILLIS = 24 * HOUR_MILLIS;

    /**
     * A new SimpleDateFormat is created on every call because the class is not thread-safe. The
     * default locale decides the digits and the month and day names.
     */
    public static String formatMillis(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * The arguments are in the other order, but the result is the same.
     */
    public static String formatMillis(long millis, String pattern) {
        return formatMillis(pattern, millis);
    }

    public static String formatMillisWith(long millis, String pattern) {
        return formatMillis(pattern, millis);
    }

    /**
     * The current time in the pattern, e.g. formatNow("yyyyMMddHHmmss") for a file name.
     */
    public static String formatNow(String pattern) {
        return formatMillis(pattern, System.currentTimeMillis());
    }

    /**
     * Parses text in the pattern; text that does not match gives null.
     */
    public static Date parseDate(String text, String pattern) {
        try {
            // Parsing is lenient, so out-of-range fields roll over: "2024-02-30" gives 1 March.
            // Text after a match is ignored. Null text throws NullPointerException instead of
            // giving null.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * True when the first text is a strictly earlier time than the second, both read with the
     * pattern; text that does not parse gives false.
     */
    public static boolean isBeforeFormatted(String first, String second, String pattern) {
        Date a = parseDate(first, pattern);
        Date b = parseDate(second, pattern);
        return a != null && b != null && a.before(b);
    }

    /**
     * Calendar days from the first date to the second: today to tomorrow is 1, whatever the
     * hours; negative when the second is earlier.
     */
    public static int daysBetween(Date from, Date to) {
        long start = getDayStartMillis(from.getTime());
        long end = getDayStartMillis(to.getTime());
        // Both ends are local midnights, so the difference is whole days, apart from a
        // daylight-saving change (23 or 25 hours). Rounding turns that back into whole days.
        return (int) Math.round((end - start) / (double) DAY_MILLIS);
    }

    /**
     * A countdown of seconds as "HH:mm:ss", e.g. 3661 gives "01:01:01".
     */
    public static String formatDurationHms(int seconds) {
        // Hours are not capped at 24, e.g. 90000 gives "25:00:00".
        return String.format(Locale.getDefault(), "%02d:%02d:%02d",
                seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    /**
     * A ride time of seconds as hours and minutes "HH:mm", e.g. 3720 gives "01:02".
     */
    public static String formatDurationMinutes(int seconds) {
        // Seconds are dropped, not rounded, e.g. 3599 gives "00:59".
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 3600, (seconds % 3600) / 60);
    }

    /**
     * How long ago a moment was: "刚刚" under a minute, "N分钟前" under an hour, "N小时前" under a
     * day, otherwise the date and minute.
     */
    public static String formatRelativeTime(long millis) {
        // A moment in the future gives a negative elapsed time and so falls under "刚刚".
        long elapsed = System.currentTimeMillis() - millis;
        if (elapsed < MINUTE_MILLIS) {
            return "刚刚";
        } else if (elapsed < HOUR_MILLIS) {
            // Whole minutes, truncated: 119 seconds gives "1分钟前".
            return elapsed / MINUTE_MILLIS + "分钟前";
        } else if (elapsed < DAY_MILLIS) {
            return elapsed / HOUR_MILLIS + "小时前";
        }
        return formatMillis(DATE_MINUTE_FORMAT, millis);
    }

    /**
     * Age in years counted from the birth year alone: this year minus the year of a
     * "yyyy-MM-dd" birthday. Text that does not parse gives 0.
     */
    public static int getAgeFromBirthYear(String birthday) {
        Date birth = parseDate(birthday, DATE_FORMAT);
        if (birth == null) {
            return 0;
        }
        // Month and day are ignored, so someone born in December of last year counts as 1 in
        // January.
        return getYear(new Date()) - getYear(birth);
    }

    /**
     * True when at least the given number of years have passed since the date, e.g. whether a
     * birth date makes someone 16 or older.
     */
    public static boolean isWithinYears(Date date, int years) {
        Calendar reached = Calendar.getInstance();
        reached.setTime(date);
        // Adding years to 29 February lands on 28 February in a non-leap year.
        reached.add(Calendar.YEAR, years);
        // Reaching the date exactly now counts as passed.
        return !reached.getTime().after(new Date());
    }

    public static long getDayStartMillis(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Fields are cleared in the device's time zone, so this is local midnight, not UTC.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The last millisecond of the day (23:59:59.999).
     */
    public static long getDayEndMillis(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    public static long getTodayStartMillis() {
        return getDayStartMillis(System.currentTimeMillis());
    }

    public static long getTodayEndMillis() {
        return getDayEndMillis(System.currentTimeMillis());
    }

    public static boolean isInToday(long millis) {
        // Both ends are inclusive, covering midnight through 23:59:59.999.
        return millis >= getTodayStartMillis() && millis <= getTodayEndMillis();
    }

    public static int getYear(Date date) {
        return field(date, Calendar.YEAR);
    }

    /**
     * 1 for January to 12 for December.
     */
    public static int getMonth(Date date) {
        // Calendar.MONTH is zero-based, so January is 0.
        return field(date, Calendar.MONTH) + 1;
    }

    /**
     * 1 to 31.
     */
    public static int getDayOfMonth(Date date) {
        return field(date, Calendar.DAY_OF_MONTH);
    }

    /**
     * The number of days in the date's month, e.g. 29 for February 2024.
     */
    public static int getDaysInMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * The weekday with the week starting on Monday: 1 for Monday to 7 for Sunday.
     */
    public static int getWeekdayIndex(Date date) {
        int day = field(date, Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. Moving Sunday to 7 and shifting the
        // rest down by one makes Monday 1.
        return day == Calendar.SUNDAY ? 7 : day - 1;
    }

    private static int field(Date date, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }

    // The names the older screens call formatNow and getAgeFromBirthYear by.
    public static String getCurrentTime(String pattern) { return formatNow(pattern); }
    /**
     * Null gives 0 here, because parseDate would throw on null.
     */
    public static int calculateAge(String birthday) { return birthday == null ? 0 : getAgeFromBirthYear(birthday); }
}
