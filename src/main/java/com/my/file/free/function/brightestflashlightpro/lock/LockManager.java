/*
 * Singleton that turns the screen locker on or off through KeyguardController and records the
 * choice through SettingsStore. getInstance uses double-checked locking on a volatile field, so
 * concurrent first calls still create only one instance.
 */
package com.my.file.free.function.brightestflashlightpro.lock;

import android.content.Context;

import com.my.file.free.TheApplication;
import com.my.file.free.function.brightestflashlightpro.lock.keyguard.KeyguardController;

import unnamed.SettingsStore;

public class LockManager {

    private static volatile LockManager instance;

    private static final Object lock = new Object();

    /**
     * Application context, captured when the singleton is built and held for its whole lifetime.
     */
    private Context context = TheApplication.getAppContext();

    public static LockManager getInstance() {
        // The volatile field and the second null check inside the lock together stop two threads
        // from each constructing an instance.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LockManager();
                }
            }
        }
        return instance;
    }

    private LockManager() {
    }

    public void setLockEnabled(boolean enabled) {
        LockManager.getInstance().applyLockState(enabled);
        // Always persists the setting, whereas applyLockState persists it only in the main process.
        SettingsStore.getInstance().setFlashScreenLocker(enabled);
    }

    /**
     * Enabling and disabling go through different KeyguardController calls.
     */
    public void applyLockState(boolean enabled) {
        if (enabled) {
            KeyguardController.getInstance().dispatch(0, 1);
        } else {
            KeyguardController.getInstance().request(1);
        }
        if (TheApplication.getInstance().isMainProcess()) {
            SettingsStore.getInstance().setFlashScreenLocker(enabled);
        }
    }
}
