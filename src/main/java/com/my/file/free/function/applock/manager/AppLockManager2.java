package com.my.file.free.function.applock.manager;

import android.os.Looper;

import com.my.file.free.TheApplication;

import unnamed.ForegroundAppWatcher;
import unnamed.LockManager;
import unnamed.PeriodicTicker;

/**
 * Runs the foreground-app watch behind the app lock: a PeriodicTicker on the main looper that
 * makes ForegroundAppWatcher read the top app every half second. LockEventHub takes its results
 * from the event bus.
 */
public class AppLockManager2 {

    private static final long TICK_MILLIS = 500L;

    private static AppLockManager2 instance;

    private final PeriodicTicker ticker;
    private boolean running;

    private AppLockManager2() {
        ticker = new PeriodicTicker(Looper.getMainLooper(), TICK_MILLIS);
        ticker.addListener(new ForegroundAppWatcher(TheApplication.getAppContext()));
    }

    public static synchronized AppLockManager2 getInstance() {
        if (instance == null) {
            instance = new AppLockManager2();
        }
        return instance;
    }

    public synchronized void start() {
        // The hub must be on the bus before the first watcher result is posted.
        LockEventHub.getInstance();
        if (!running) {
            running = true;
            ticker.start();
        }
    }

    public synchronized void stop() {
        if (running) {
            running = false;
            ticker.stop();
        }
    }

    /**
     * After the locked list changed: reloads it, then watches while any app is locked.
     */
    public void update() {
        LockEventHub.getInstance().refreshLockedApps();
        if (LockManager.getInstance().isAnyLocked()) {
            start();
        } else {
            stop();
        }
    }
}
