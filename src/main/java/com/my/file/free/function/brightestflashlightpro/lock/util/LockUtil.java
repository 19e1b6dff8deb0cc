package com.my.file.free.function.brightestflashlightpro.lock.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

import unnamed.FlashLog;
import unnamed.SettingsStore;

/**
 * Helpers of the smart lock screen.
 */
public class LockUtil {

    /**
     * Lets the activity show over the keyguard and turn the screen on.
     */
    public static void setup(Activity activity) {
        if (Build.VERSION.SDK_INT >= 27) {
            activity.setShowWhenLocked(true);
            activity.setTurnScreenOn(true);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
    }

    public static void notifyLockScreenShown(Context context) {
        FlashLog.info("LockUtil", "lock screen shown");
    }

    /**
     * True when the device keyguard asks for a PIN, pattern or password.
     */
    public static boolean isSecureKeyguard(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardSecure();
    }

    /**
     * The user's smart lock-screen switch.
     */
    public static boolean isLockScreenEnabled(Context context) {
        return SettingsStore.getInstance().isFlashScreenLocker();
    }
}
