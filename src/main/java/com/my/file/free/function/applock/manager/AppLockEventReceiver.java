/*
 * A lazily created singleton that, once registered on the app event bus, starts or stops the
 * AppLockManager2 foreground watcher in response to Position events. Both actions need the stored
 * "app_lock_select_size" count to be above zero and ScreenUtils to report app lock as enabled.
 */
package com.my.file.free.function.applock.manager;

import android.content.Context;

import com.my.file.free.TheApplication;
import com.my.file.free.util.ScreenUtils;

import org.greenrobot.eventbus.Subscribe;

import unnamed.PreferenceCache;
import unnamed.Position;

/**
 * 应用锁事件接收器
 */
public class AppLockEventReceiver {

    private static AppLockEventReceiver instance = null;

    private Context context = null;

    private AppLockEventReceiver() {
        this.context = TheApplication.getAppContext();

        TheApplication.getEventBus().register(this);
    }

    /**
     * This is not synchronized. The first caller builds the instance, and that one construction
     * registers it on the event bus; later calls reuse it.
     */
    public static AppLockEventReceiver getInstance() {
        if (instance == null) {
            instance = new AppLockEventReceiver();
        }
        return instance;
    }

    @Subscribe
    public void onEventMainThread(Position evt) {
        // Index 1 starts the watcher and index 2 stops it. Any other index does nothing.
        switch (evt.index) {
            case 1:
                if (PreferenceCache.getInstance(TheApplication.getAppContext()).getLong("app_lock_select_size", 0L) > 0L) {
                    if (ScreenUtils.isAppLockEnabled()) {
                        AppLockManager2.getInstance().start();
                    }
                }
                break;
            case 2:
                if (PreferenceCache.getInstance(TheApplication.getAppContext()).getLong("app_lock_select_size", 0L) > 0L) {
                    if (ScreenUtils.isAppLockEnabled()) {
                        AppLockManager2.getInstance().stop();
                    }
                }
                break;
            default:
                break;
        }
    }
}
