/*
 * Abstract receiver that tracks its own registration, so repeated register or unregister calls
 * neither register twice nor unregister a receiver that was never added.
 */
package com.my.file.free.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

    /**
     * Set after registerReceiver returns and cleared after unregisterReceiver; a null context or
     * filter leaves it unchanged.
     */
    private boolean registered = false;

    public void register(Context context, IntentFilter filter) {
        if (!registered && null != context && null != filter) {
            context.registerReceiver(this, filter);
            registered = true;
        }
    }

    public void unregister(Context context) {
        if (registered && null != context) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    public boolean isRegistered() {
        return registered;
    }
}
