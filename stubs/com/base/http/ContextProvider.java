package com.base.http;

import android.content.Context;

/**
 * Stand-in for the maker's HTTP library (com.base.http.ContextProvider), which can't be had here.
 * Gives the application context of the running process.
 */
public class ContextProvider {
    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
