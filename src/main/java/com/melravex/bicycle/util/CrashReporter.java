package com.melravex.bicycle.util;

import android.util.Log;

/**
 * Logs exceptions that the app catches and carries on from.
 */
public class CrashReporter {
    private static final String TAG = "CrashReporter";

    /**
     * The message is the throwable's toString, so a null throwable logs the text "null".
     */
    public static void report(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void reportException(Throwable e) {
        report(e);
    }
}
