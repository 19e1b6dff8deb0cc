/*
 * Abstract BroadcastReceiver base holding a private registration flag that starts false.
 */
package com.my.file.free.receiver;

import android.content.BroadcastReceiver;

public abstract class SafeBroadcastReceiver extends BroadcastReceiver {

    private boolean registered = false;
}
