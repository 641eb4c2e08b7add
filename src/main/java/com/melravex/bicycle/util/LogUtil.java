/*
 * Gates every log call on the static enabled flag, which starts false, so nothing reaches Logcat
 * until setEnabled(true) runs. The typed overloads and alias methods all turn their value into
 * text and end in a Log.i or Log.e call.
 */
package com.melravex.bicycle.util;

import android.util.Log;

public class LogUtil {
    /**
     * This field is public and written without synchronization, and ToastUtil.setEnabled also sets
     * it.
     */
    public static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        LogUtil.enabled = enabled;
    }

    public static void logInt(String name, int value) {
        logInfo(name, value + "");
    }

    public static void logBoolean(String name, boolean value) {
        logInfo(name, value + "");
    }

    public static void logDouble(String name, double value) {
        logInfo(name, value + "");
    }

    public static void logLong(String name, long value) {
        logInfo(name, value + "");
    }

    public static void logInfo(String name, String value) {
        if (enabled) {
            Log.i("info", name + " : " + value);
        }
    }

    public static void logError(String name, String value) {
        if (enabled) {
            // Uses the same format as logInfo but at error level. Every method here except
            // logTagged uses the fixed tag "info".
            Log.e("info", name + " : " + value);
        }
    }

    public static void logTagged(String tag, String name, String value) {
        if (enabled) {
            Log.i(tag, name + " : " + value);
        }
    }

    public static void logMessage(String name, String value) {
        if (enabled) {
            Log.i("info", name + " : " + value);
        }
    }

    public static void logErrorMessage(String name, String value) {
        if (enabled) {
            Log.e("info", name + " : " + value);
        }
    }

    // The names the callers use for the methods above; non-text values are logged as text.
    public static void debug(String name, Object value) { logInfo(name, String.valueOf(value)); }
    /**
     * String.valueOf turns a null value into the text "null" rather than throwing.
     */
    public static void info(String name, Object value) { logInfo(name, String.valueOf(value)); }
    public static void log(String name, Object value) { logInfo(name, String.valueOf(value)); }
    public static void logDebug(String name, Object value) { logInfo(name, String.valueOf(value)); }
    public static void print(String name, Object value) { logInfo(name, String.valueOf(value)); }
    public static void saveCache(String name, Object value) { logInfo(name, String.valueOf(value)); }
    public static void logValue(String name, int value) { logInt(name, value); }
    public static void error(String name, String value) { logError(name, value); }
    /**
     * A call with two String arguments picks log(String, Object), not this three-argument form.
     */
    public static void log(String tag, String name, String value) { logTagged(tag, name, value); }
}
