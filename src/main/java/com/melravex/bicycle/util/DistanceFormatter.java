/*
 * Turns numbers into display strings through DecimalFormat patterns and rounds a float to one
 * decimal. Every formatting method passes its value and its own pattern to formatWithPattern.
 */
package com.melravex.bicycle.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Number formatting for distances, speeds, times and sizes shown in the app.
 */
public class DistanceFormatter {

    /**
     * The value in a DecimalFormat pattern, e.g. 12.345 with "#0.0" gives "12.3".
     */
    public static String formatWithPattern(double value, String pattern) {
        // A new DecimalFormat is built on each call, so the output uses the default locale's
        // separators and DecimalFormat's default half-even rounding.
        return new DecimalFormat(pattern).format(value);
    }

    /**
     * One decimal at least and two at most: 3 gives "3.0", 2.345 gives "2.35".
     */
    public static String formatDecimalOneOrTwo(float value) {
        return formatWithPattern(value, "#0.0#");
    }

    /**
     * A distance in kilometres with one decimal, e.g. 1.5 gives "1.5".
     */
    public static String formatDistance(float kilometres) {
        return formatWithPattern(kilometres, "#0.0");
    }

    /**
     * A byte count in megabytes (1024 * 1024 bytes) in the pattern, e.g. 3 145 728 with "#0.00"
     * gives "3.00".
     */
    public static String formatMegabytes(long bytes, String pattern) {
        return formatWithPattern(bytes / 1024.0 / 1024.0, pattern);
    }

    /**
     * Rounded half up to one decimal, e.g. 12.345 gives 12.3 and 0.25 gives 0.3.
     */
    public static double roundToOneDecimal(float value) {
        // Going through Float.toString rounds the float's shortest printed digits, so 0.25f rounds
        // half up from exactly 0.25 rather than from its binary approximation.
        return new BigDecimal(Float.toString(value)).setScale(1, RoundingMode.HALF_UP).doubleValue();
    }

    // A distance in kilometres with one decimal, under the name the older screens use.
    public static String format(double kilometres) { return formatWithPattern(kilometres, "#0.0"); }
}
