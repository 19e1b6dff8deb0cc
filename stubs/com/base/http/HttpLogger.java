package com.base.http;

import android.util.Log;

/**
 * Stand-in for the maker's HTTP library (com.base.http.HttpLogger), which can't be had here.
 * Writes to the Android log; info and messages only while logging is enabled.
 */
public class HttpLogger {
    private static final String TAG = "HttpLogger";
    private static boolean enabled;

    public static void setLoggingEnabled(boolean loggingEnabled) {
        enabled = loggingEnabled;
    }

    public static void logError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void logInfo(String tag, String message) {
        if (enabled) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void logMessage(String message) {
        if (enabled) {
            Log.d(TAG, String.valueOf(message));
        }
    }
}
