/*
 * Passes a home-key press on to listeners held in a static list shared by every instance of this
 * receiver. A close-system-dialogs broadcast whose reason extra is "homekey" calls onHomeKey on
 * each non-null registered listener, in registration order. Other reasons notify no one.
 */
package com.my.file.free.function.brightestflashlightpro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class HomeWatcherReceiver extends BroadcastReceiver {

    /**
     * Held statically, so a listener stays referenced until unregister is called, beyond the life
     * of any receiver instance.
     */
    private static List<HomeKeyListener> listeners = new ArrayList<>();

    /**
     * 注册home键监听
     */
    public static void register(@NonNull HomeKeyListener l) {
        // The contains check keeps each listener in the list at most once, so registering twice
        // does not double the callbacks.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public static void unregister(@NonNull HomeKeyListener l) {
        if (listeners.contains(l)) {
            listeners.remove(l);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction()
                .equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason)) {
                if (listeners != null && listeners.size() > 0) {
                    //点击home
                    for (HomeKeyListener listener : listeners) {
                        if (listener != null) {
                            listener.onHomeKey();
                        }
                    }
                }
            } else if ("recentapps".equals(reason)) {
                //点击recent

            } else if ("lock".equals(reason)) {
                //点击屏幕关闭

            } else if (!"assist".equals(reason)) {
            }
        }

    }

    public interface HomeKeyListener {
        void onHomeKey();
    }

}
