/*
 * A singleton whose construction brings the app-lock singletons into being: the foreground
 * watcher, LockManager data, the event receiver and LockEventHub. The last two register on the
 * event bus when they are built. It keeps the references and offers no further behaviour.
 */
package com.my.file.free.function.applock.manager;

import unnamed.LockManager;

/**
 * 应用锁的总控制类
 */
public class AppLockManager {

    private static AppLockManager instance = null;

    private LockManager lockData = null;

    private AppLockEventReceiver eventReceiver = null;

    private LockEventHub eventHub = null;

    private AppLockManager2 foregroundWatch = null;

    private AppLockManager() {
        this.foregroundWatch = AppLockManager2.getInstance();

        this.lockData = LockManager.getInstance();
        this.eventReceiver = AppLockEventReceiver.getInstance();
        this.eventHub = LockEventHub.getInstance();
    }

    public static AppLockManager getInstance() {
        if (instance == null) {
            instance = new AppLockManager();
        }

        return instance;
    }
}
