/*
 * Writes a caught exception, with its stack trace, to the Android error log under one fixed tag.
 */
package com.hd.hdframe.util;

import android.util.Log;

/**
 * Logs the framework's own failures, which it swallows.
 */
public class ErrorLogger {
    private static final String TAG = "hdframe";

    public static void log(Exception e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
