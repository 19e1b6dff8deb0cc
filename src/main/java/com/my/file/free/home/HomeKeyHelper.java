/*
 * A single receiver is registered on the application context from register until unregister. The
 * registered flag turns repeated register or unregister calls into no-ops, which matters because
 * Android throws when unregistering a receiver that is not registered. start and startWatch are
 * other names for register, and stop and stopWatch for unregister.
 */
package com.my.file.free.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches the home and recent-apps keys through ACTION_CLOSE_SYSTEM_DIALOGS, whose "reason" extra
 * is "homekey" or "recentapps", while registered.
 */
public class HomeKeyHelper {

    private final Context context;
    private HomeKeyListener listener;
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive with no listener set, with another action, or with another
            // reason are ignored.
            if (listener == null || !Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                return;
            }
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason)) {
                listener.onHomePressed();
            } else if ("recentapps".equals(reason)) {
                listener.onRecentPressed();
            }
        }
    };

    public HomeKeyHelper(Context context) {
        // The application context outlives any activity, so holding it does not keep a finished
        // activity alive, and register and unregister always use the same context.
        this.context = context.getApplicationContext();
    }

    public void setListener(HomeKeyListener listener) {
        this.listener = listener;
    }

    public void setHomeKeyListener(HomeKeyListener listener) {
        setListener(listener);
    }

    public void register() {
        if (!registered) {
            context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            registered = true;
        }
    }

    public void startWatch() {
        register();
    }

    public void start() {
        register();
    }

    public void unregister() {
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    public void stopWatch() {
        unregister();
    }

    public void stop() {
        unregister();
    }

    public interface HomeKeyListener {
        void onHomePressed();

        void onRecentPressed();
    }

    public interface OnHomeKeyListener extends HomeKeyListener {
    }
}
