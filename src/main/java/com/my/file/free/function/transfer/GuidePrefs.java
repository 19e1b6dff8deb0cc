/*
 * Stores whether the rating guide has been shown, in the private "transfer_guide" preferences
 * file, with a default of false. The preferences object is created once, lazily, under the class
 * lock.
 */
package com.my.file.free.function.transfer;

import android.content.Context;
import android.content.SharedPreferences;

import com.my.file.free.TheApplication;

public class GuidePrefs {

    private static SharedPreferences prefs;

    public static boolean isRateGuideShown(Context AppContext) {
        return getPrefs().getBoolean("key_guide_have_show_rate", false);
    }

    public static void setRateGuideShown(Context appContext, boolean b) {
        // apply writes to disk asynchronously, but the in-memory value is visible to the next
        // read.
        getPrefs().edit().putBoolean("key_guide_have_show_rate", b).apply();
    }

    private static SharedPreferences getPrefs() {
        synchronized (GuidePrefs.class) {
            if (prefs == null) {
                prefs = TheApplication.getApp().getSharedPreferences("transfer_guide", Context.MODE_PRIVATE);
            }
        }

        return prefs;
    }


}
