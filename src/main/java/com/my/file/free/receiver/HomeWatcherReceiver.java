package com.my.file.free.receiver;

import android.content.Context;
import android.content.Intent;

/**
 * Hears ACTION_CLOSE_SYSTEM_DIALOGS and tells its listener when the reason is the home key.
 */
public class HomeWatcherReceiver extends BaseBroadcastReceiver {

    private HomeWatcherListener listener;

    public void setListener(HomeWatcherListener listener) {
        this.listener = listener;
    }

    public void setHomeWatcherListener(HomeWatcherListener listener) {
        setListener(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null && Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && "homekey".equals(intent.getStringExtra("reason"))) {
            listener.onHomePressed();
            listener.onHomeKeyPressed();
        }
    }

    /**
     * Callers override the one of the two names they use.
     */
    public static abstract class HomeWatcherListener {
        public void onHomePressed() {
        }

        public void onHomeKeyPressed() {
        }
    }
}
