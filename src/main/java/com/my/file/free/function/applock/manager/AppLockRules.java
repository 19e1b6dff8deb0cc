package com.my.file.free.function.applock.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.my.file.free.TheApplication;

import java.util.HashSet;
import java.util.Set;

import unnamed.LockManager;

/**
 * Decides whether a locked app that came to the front gets the locker. With "lock on leave" on
 * (the default) it always does; with it off, an app unlocked once stays open until the screen
 * goes off.
 */
public class AppLockRules {

    private static AppLockRules instance;

    private final Set<String> unlockedPackages = new HashSet<>();

    private AppLockRules() {
        TheApplication.getAppContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synchronized (unlockedPackages) {
                    unlockedPackages.clear();
                }
            }
        }, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    public static synchronized AppLockRules getInstance() {
        if (instance == null) {
            instance = new AppLockRules();
        }
        return instance;
    }

    public boolean shouldLock(String packageName) {
        if (LockManager.getInstance().isLockedOnLeave()) {
            return true;
        }
        synchronized (unlockedPackages) {
            return !unlockedPackages.contains(packageName);
        }
    }

    /**
     * Called when the right pattern opened the package on the outer locker.
     */
    public void onUnlocked(String packageName) {
        synchronized (unlockedPackages) {
            unlockedPackages.add(packageName);
        }
    }
}
