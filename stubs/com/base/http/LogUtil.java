package com.base.http;

import android.util.Log;

/**
 * Stand-in for the maker's HTTP library (com.base.http.LogUtil), which can't be had here.
 * Writes to the Android log.
 */
public class LogUtil {
    private static final String TAG = "PaySdk";

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
