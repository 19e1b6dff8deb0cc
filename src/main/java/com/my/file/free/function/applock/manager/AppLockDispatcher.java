/*
 * Forwards lock work from LockEventHub to the shared LockerController, the AppLockRules singleton
 * and a ProcessLockMonitor that it creates itself. Top-component changes reach the monitor only
 * when they might need a lock, and package checks ask the rules before showing the outer locker.
 */
package com.my.file.free.function.applock.manager;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

public class AppLockDispatcher {

    private Context context = null;

    private LockerController lockController;

    private AppLockRules lockRules;

    private ProcessLockMonitor processMonitor;

    public AppLockDispatcher(Context context) {
        this.context = context;

        this.lockController = LockerController.getInstance();
        this.lockRules = AppLockRules.getInstance();
        this.processMonitor = new ProcessLockMonitor(this.context);
    }

    /**
     * The monitor is skipped only when a locker is already showing and the top package is empty or
     * equals the locker's package. For example, a locker shown for A while A is still on top is
     * ignored, but B coming to the top is checked.
     */
    public void onTopComponentChanged(ComponentName componentName) {
        boolean check = false;
        if (!this.lockController.isLockerShowing()) {
            check = true;
        }

        if (!TextUtils.isEmpty(componentName.getPackageName())) {
            if (!this.lockController.getCurrentPackage().equals(componentName.getPackageName())) {
                check = true;
            }
        }

        if (check) {
            processMonitor.checkTopComponent(componentName);
        }
    }

    public void reloadLockedPackages() {
        this.processMonitor.reloadLockedPackages();
    }

    public void killPackageProcesses(String packageName) {
        // This app's own package is filtered out here before the monitor is asked to kill
        // anything.
        if (!"com.my.file.free".equals(packageName)) {
            this.processMonitor.killPackageProcesses(packageName);
        }
    }

    public void checkPackageLock(String packageName) {
        if (lockRules.shouldLock(packageName)) {
            this.lockController.showOuterLocker(packageName);
        }
    }

    public void unused() {
    }
}
