/*
 * Decides whether a new top component belongs to a locked package and posts the result on the
 * event bus: a ComponentHolder when a lock is needed, and a TopAppNotLockedEvent otherwise. The
 * installed-package list is read once at construction. The locked list from LockManager is kept
 * until reloadLockedPackages is called. The last top package is remembered so repeats are ignored.
 * killPackageProcesses passes the last recorded unlocked top package to ScreenUtils.openPackage
 * and then kills the target's processes.
 */
package com.my.file.free.function.applock.manager;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.my.file.free.TheApplication;
import com.my.file.free.util.Logger2;
import com.my.file.free.util.ScreenUtils;

import java.util.List;

import unnamed.ComponentHolder;
import unnamed.LockManager;
import unnamed.TopAppNotLockedEvent;

class ProcessLockMonitor {

    private Context context = null;

    /**
     * Set only in the not-locked branch, to a top package that appears in installedPackages.
     */
    private String currentLockedPackage = null;

    private List<String> installedPackages = null;

    private ComponentName lastComponent = null;

    /**
     * True when the latest component's package differs from lastComponent's package.
     */
    private boolean changed = true;

    private List<String> lockedPackages;

    public ProcessLockMonitor(Context context) {
        this.context = context;
        this.installedPackages = ScreenUtils.getInstalledPackages(this.context);

        reloadLockedPackages();
    }

    public void reloadLockedPackages() {
        lockedPackages = LockManager.getInstance().getLockedPackageNames();
    }

    /**
     * 检测系统当前栈顶组件变化
     *
     * @param componentName 组件实体
     * @return 是否触发了上锁
     */
    public boolean checkTopComponent(ComponentName componentName) {
        if (componentName == null) {
            Log.d("AAA", "componentName为null ");
            return false;
        } else if (componentName.getPackageName().equals("invalid_package_name")) {
            Log.d("AAA", "获取不到栈顶时，不做任何操作 ");
            return false;
        }

        // Only a package change counts. Two activities of one app in a row give changed=false and
        // post nothing, so a locked app is reported once each time it comes to the top.
        // lastComponent is updated only on a change.
        if ((lastComponent == null && componentName != null) ||
                (componentName != null && !componentName.getPackageName().equals(lastComponent.getPackageName()))) {
            changed = true;
            lastComponent = componentName;
        } else {
            changed = false;
        }

        if (changed) {
            String componentPackage = componentName.getPackageName();

            // The system settings package is never locked and posts no event at all.
            if (!TextUtils.isEmpty(componentPackage) && componentPackage.equals("com.android.settings")) {
                return false;
            }

            //停留在自己的应用内部时不做操作
            if (!componentName.getPackageName().equals("com.my.file.free") && isLockedPackage(componentPackage)) {
                Log.d("AAA", "上锁 +++  ");
                //通知显示锁屏界面
                TheApplication.getEventBus().post(new ComponentHolder(componentName));
                return true;
            } else {
                TheApplication.getEventBus().post(new TopAppNotLockedEvent());

                // A package is recorded only if it is installed; any other package leaves the
                // previous value in place.
                for (String pkgName : installedPackages) {
                    if (pkgName.equals(componentPackage)) {
                        currentLockedPackage = componentPackage;
                        break;
                    }
                }
            }
        }
        return false;
    }

    private boolean isLockedPackage(String packageName) {
        // A null locked list means no package counts as locked.
        if (lockedPackages != null) {
            for (String pkg : lockedPackages) {
                if (packageName.equals(pkg)) {
                    return true;
                }
            }
            return false;
        } else {
            Logger2.log("AAA", "mAppLockerData : " + lockedPackages);
            return false;
        }
    }

    public void killPackageProcesses(String packageName) {
        ScreenUtils.openPackage(context, currentLockedPackage);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // This app's own package is never killed here. killBackgroundProcesses runs after the
        // pid-based kills.
        if (!packageName.equals(context.getPackageName())) {
            List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : processList) {
                // Each process whose package list contains the target is killed by pid. The break
                // stops scanning that process after its first match.
                if ((appProcess.pkgList != null) && (appProcess.pkgList.length > 0)) {
                    String[] pkgList = appProcess.pkgList;
                    for (String pkgName : pkgList) {
                        if (packageName.equals(pkgName)) {
                            android.os.Process.killProcess(appProcess.pid);
                            break;
                        }
                    }
                }
            }
            am.killBackgroundProcesses(packageName);
        }
    }
}
