/*
 * Broadcast receiver that reads the packageName extra from the incoming intent and logs the state
 * ScreenUtils reports for that package.
 */
package com.my.file.free.firebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.my.file.free.util.ScreenUtils;

public class ToGooglePlayReciver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("AAA", "googlePlay " + ScreenUtils.getGooglePlayState(context, intent.getStringExtra("packageName")));
    }
}
