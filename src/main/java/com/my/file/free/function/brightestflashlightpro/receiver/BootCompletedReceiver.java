/*
 * On the boot-completed broadcast, asks KeyguardController to start the locker when
 * SettingsStore's flash screen locker setting is on. Other actions do nothing. Static helpers
 * switch this receiver's component on through PackageManager, either unconditionally or only while
 * that setting is on.
 */
package com.my.file.free.function.brightestflashlightpro.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import com.my.file.free.function.brightestflashlightpro.lock.keyguard.KeyguardController;

import unnamed.SettingsStore;

public class BootCompletedReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_ADDED)) {
        }
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_BOOT_COMPLETED)) {
            startLocker();
        }
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_REMOVED)) {
        }
    }

    private void startLocker() {
        if (SettingsStore.getInstance().isFlashScreenLocker()) {
            KeyguardController.getInstance().request(0);
        }
    }

    /**
     * While the smart lock screen is on, makes sure this receiver (which brings the lock screen
     * back after a boot) is enabled.
     */
    public static void checkKeyguardService(Context context) {
        if (SettingsStore.getInstance().isFlashScreenLocker()) {
            enableReceiver(context);
        }
    }

    public static void enableReceiver(Context context) {
        try {
            // DONT_KILL_APP keeps the app process alive while the component state changes. Any
            // exception from the package manager is caught and dropped, so this method never
            // throws.
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, BootCompletedReceiver.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
        }
    }

}
