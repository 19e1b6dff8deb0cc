/*
 * Declares a broadcast receiver whose onReceive ignores every intent it receives and does no work.
 */
package com.my.file.free.function.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AssistantReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
