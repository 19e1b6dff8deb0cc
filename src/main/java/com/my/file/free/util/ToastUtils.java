/*
 * Posts the toast through TheApplication.runOnUiThread with the application context, so worker
 * threads may call show and no activity needs to be alive.
 */
package com.my.file.free.util;

import android.widget.Toast;

import com.my.file.free.TheApplication;

/**
 * Shows a short toast from any thread.
 */
public class ToastUtils {
    public static void show(final CharSequence text) {
        TheApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TheApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
