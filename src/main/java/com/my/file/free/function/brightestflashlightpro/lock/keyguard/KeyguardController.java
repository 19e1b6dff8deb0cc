/*
 * Runs a process-wide singleton that shows the flashlight lock screen when the screen turns off
 * and switches the system keyguard off and on in reaction to system and app broadcasts. Callers
 * send an event code through request or dispatch, which routes it to private handlers. Those
 * handlers share the lazily built KeyguardManager and KeyguardLock fields, the registered
 * receivers and the latest wake lock. KeyguardService normally sends REGISTER_SCREEN_RECEIVERS
 * when it is created and RESET when it is destroyed. RESET releases the receivers and clears the
 * keyguard fields, so the next disable or re-enable builds a new lock.
 */
package com.my.file.free.function.brightestflashlightpro.lock.keyguard;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import com.my.file.free.TheApplication;
import com.my.file.free.function.brightestflashlightpro.lock.LockScreenActivity;
import com.my.file.free.function.brightestflashlightpro.lock.util.LockUtil;
import com.my.file.free.function.brightestflashlightpro.receiver.BootCompletedReceiver;
import com.my.file.free.util.Logger2;

import unnamed.ABConfigManager;
import unnamed.FlashLog;
import unnamed.ToolLockerConfig;

/**
 * Event codes accepted by dispatch; any other value is ignored by its default branch.
 */
public class KeyguardController {
    public static final int START_KEYGUARD_SERVICE = 0;
    public static final int STOP_KEYGUARD_SERVICE = 1;
    public static final int REGISTER_SCREEN_RECEIVERS = 2;
    public static final int RESET = 4;
    public static final int CLOSE_LOCK_ACTIVITY = 5;
    public static final int DISABLE_KEYGUARD = 8;

    private static KeyguardController instance = null;
    /**
     * Captured once, when the class is loaded, and used for every receiver registration, service
     * call and system-service lookup below.
     */
    public static Context appContext = TheApplication.getAppContext();

    private BroadcastReceiver screenReceiver = null;
    private ChargeLockerReceiver chargeReceiver = null;
    private KeyguardManager.KeyguardLock keyguardLock = null;
    private KeyguardManager keyguardManager = null;
    private PowerManager.WakeLock wakeLock = null;
    private Handler handler = null;
    private Runnable lockRunnable = null;
    /**
     * Set by ChargeLockerReceiver from the charge locker's lifecycle broadcasts and volatile so
     * that other threads see the latest write.
     */
    private volatile boolean chargeLockerShowing = false;
    /**
     * Holds the action of the most recent screen broadcast and is overwritten on each delivery.
     */
    private String action = null;

    private KeyguardController() {
    }

    /**
     * Synchronized so that two threads calling this for the first time cannot each build their own
     * controller.
     */
    public synchronized static KeyguardController getInstance() {
        if (instance == null) {
            instance = new KeyguardController();
        }
        return instance;
    }

    public void request(int eventID) {
        // Passes -1 as the control value, so START_KEYGUARD_SERVICE and DISABLE_KEYGUARD run
        // unforced, the same as a control of 0.
        dispatch(eventID, -1);
    }

    /**
     * The control value is used only by START_KEYGUARD_SERVICE and DISABLE_KEYGUARD, where exactly
     * 1 means forced; for example dispatch(DISABLE_KEYGUARD, 1) disables the keyguard even while
     * it is showing.
     */
    public void dispatch(int eventID, int control) {
        FlashLog.print("KeyguardControl request and eventID = " + eventID);
        Log.d("BBB", "工具锁 发出请求 " + eventID);
        switch (eventID) {
            case KeyguardController.START_KEYGUARD_SERVICE:
                startKeyguardService(control == 1);
                break;
            case KeyguardController.STOP_KEYGUARD_SERVICE:
                stopKeyguardService();
                break;
            case KeyguardController.REGISTER_SCREEN_RECEIVERS:
                registerScreenReceiver();
                // Unlike the screen receiver, a new charge receiver is built on every call, and
                // the field keeps only the latest one for unregisterReceivers.
                registerChargeReceiver();
                break;
            case KeyguardController.RESET:
                reset();
                break;
            case KeyguardController.CLOSE_LOCK_ACTIVITY:
                closeLockActivity();
                break;
            case KeyguardController.DISABLE_KEYGUARD:
                disableKeyguard(control == 1);
                break;
            default:
                break;
        }
    }


    private void registerScreenReceiver() {
        if (screenReceiver == null) {
            // The receiver object is built once and kept across calls; only reset clears it, so a
            // later call builds a new one.
            screenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d("BBB", "createGOLockReceiver mAction = " + action);
                    try {
                        // Any exception in the branches below is caught and printed, so a failing
                        // broadcast never reaches the system.
                        action = intent.getAction();
                        FlashLog.info("KeyguardControl", "createGOLockReceiver mAction = " + action);
                        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                            // Screen off: the runnable is prepared, and then the lock screen is
                            // checked and shown right away on this thread.
                            prepareLockRunnable(context);
                            checkLockAndShow(context);
                        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                            // nothing to do when the screen turns on
                        } else if ("android.intent.action.SIM_STATE_CHANGED".equals(action)) {
                            // Only the "READY" value of this extra triggers an unforced disable; a
                            // missing extra ends handling early.
                            String ss = intent.getStringExtra("ss");
                            if (ss == null) {
                                return;
                            }
                            if ("READY".equals(ss)) {
                                disableKeyguard(false);
                            }
                        } else if (DevicePolicyManager.ACTION_DEVICE_POLICY_MANAGER_STATE_CHANGED
                                .equals(action)) {
                            // Re-enabling and then disabling cycles the same KeyguardLock, so the
                            // disable is applied again after device policy or unlock changes; both
                            // steps are unforced, so nothing changes while the keyguard is
                            // showing.
                            reenableKeyguard(false);
                            disableKeyguard(false);
                        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                            reenableKeyguard(false);
                            disableKeyguard(false);
                        } else if ("DISABLE_KEYGUARD_ACTION".equals(action)) {
                            // Forced cycle: the keyguard is re-enabled and disabled even while it
                            // is showing.
                            reenableKeyguard(true);
                            disableKeyguard(true);
                        } else if ("ENABLE_KEYGUARD_ACTION".equals(action)) {
                            reenableKeyguard(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction("android.intent.action.SIM_STATE_CHANGED");
        // Airplane-mode and connectivity broadcasts are delivered too, but no branch above matches
        // them, so the receiver only logs them.
        intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(DevicePolicyManager.ACTION_DEVICE_POLICY_MANAGER_STATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction("DISABLE_KEYGUARD_ACTION");
        intentFilter.addAction("ENABLE_KEYGUARD_ACTION");
        // The highest priority puts this receiver first among ordered-broadcast receivers at the
        // same level.
        intentFilter.setPriority(Integer.MAX_VALUE);
        // From API 33 a dynamically registered receiver must state whether it is exported; here it
        // accepts only broadcasts from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(screenReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(screenReceiver, intentFilter);
        }
    }

    private void prepareLockRunnable(final Context context) {
        if (handler == null) {
            // new Handler() binds to the looper of the calling thread, which is the main thread
            // when this runs from the screen receiver.
            handler = new Handler();
        }
        if (lockRunnable == null) {
            // Built only once, so the runnable keeps the first context it was given for the life
            // of the controller.
            lockRunnable = new Runnable() {
                @Override
                public void run() {
                    checkLockAndShow(context);
                }
            };
        }
    }


    private void checkLockAndShow(final Context context) {
        // The remote config is read and its switch value is logged, but showLockScreen runs
        // whenever LockUtil reports the lock screen as enabled, including when the config is
        // missing.
        if (LockUtil.isLockScreenEnabled(context)) {

            ToolLockerConfig abConfig = ABConfigManager.getInstance().getLockConfig();
            boolean mIsLockerOpen = false;
            if (abConfig == null) {
                Logger2.log("locker ad test", "没有配置远程配置 不显示");
                mIsLockerOpen = false;
            } else {
                mIsLockerOpen = abConfig.isLockScreenSwitch();
                Logger2.log("locker ad test", "mIsLockerOpen " + mIsLockerOpen);
            }
            showLockScreen(context);
        }
    }

    private void startKeyguardService(boolean isForce) {
        try {
            // The keyguard is disabled before the service starts, and the same force flag travels
            // in the start intent so that onStartCommand applies it again.
            disableKeyguard(isForce);
            KeyguardService.start(appContext, isForce);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void stopKeyguardService() {
        try {
            Intent intent = new Intent(appContext, KeyguardService.class);
            appContext.stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 清空相关状态.
     */
    private void reset() {
        // Re-enabling comes first and is forced, so the system keyguard is restored even if it is
        // showing before the lock object is dropped.
        reenableKeyguard(true);
        unregisterReceivers();
        // Clearing these fields makes the next registration build new receivers and the next
        // keyguard call build a new manager and lock; the handler and runnable are kept.
        screenReceiver = null;
        chargeReceiver = null;
        keyguardLock = null;
        keyguardManager = null;
        wakeLock = null;
    }


    private void unregisterReceivers() {
        // Both unregistrations share one try block, so if the first throws, for example because
        // that receiver is no longer registered, the second is skipped.
        try {
            if (screenReceiver != null) {
                appContext.unregisterReceiver(screenReceiver);
            }
            if (chargeReceiver != null) {
                appContext.unregisterReceiver(chargeReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*
     *显示闪光灯界面
     */
    public void showLockScreen(final Context context) {
        // A partial wake lock with a 10 000 ms timeout keeps the CPU running while the activity
        // launches and is released by the system when the timeout ends.
        acquireWakeLock(10000);
        // The activity start is posted to the main thread, while the wake lock above is taken on
        // the calling thread.
        TheApplication.postToMainThread(new Runnable() {
            @Override
            public void run() {
                Log.d("KeyguardControl", "LockScreenActivity.go");
                LockScreenActivity.start(TheApplication.getAppContext());
            }
        });

        // Failures while reporting the shown screen are ignored, so they cannot undo the launch
        // already posted.
        try {
            LockUtil.notifyLockScreenShown(context);
        } catch (Exception e) {
        }
    }


    private void closeLockActivity() {
        // The close broadcast and keyguard cycle run on a background thread after a 500 ms pause;
        // an interrupt skips the broadcast but still runs the forced re-enable and disable.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(500);
                    appContext.sendBroadcast(new Intent(
                            "com.cs.fast.flashlight.close.lockActivity"));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                reenableKeyguard(true);
                disableKeyguard(true);
            }
        }.start();
        // This runs straight away on the calling thread, before the delayed close above.
        BootCompletedReceiver.checkKeyguardService(appContext);
    }

    /**
     * Synchronized because it is called from the broadcast receiver, the closeLockActivity thread
     * and the service, and all of them share the lazily created manager and lock.
     */
    private synchronized void disableKeyguard(boolean isForce) {
        try {
            if (keyguardManager == null) {
                keyguardManager = (KeyguardManager) appContext.getSystemService(Context.KEYGUARD_SERVICE);
            }
            if (keyguardLock == null) {
                keyguardLock = keyguardManager.newKeyguardLock(appContext.getPackageName());
            }
            // Acts only on a keyguard that is not secure; while the keyguard is in restricted
            // input mode (showing), only a forced call disables it.
            if (!LockUtil.isSecureKeyguard(appContext)) {
                if (!keyguardManager.inKeyguardRestrictedInputMode()) {
                    keyguardLock.disableKeyguard();
                } else {
                    if (isForce) {
                        keyguardLock.disableKeyguard();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the same lazy setup and lock as disableKeyguard, so the two calls undo each other on
     * one KeyguardLock; unlike disable, it has no check for a secure keyguard.
     */
    private synchronized void reenableKeyguard(boolean isForce) {
        try {
            if (keyguardManager == null) {
                keyguardManager = (KeyguardManager) appContext.getSystemService(Context.KEYGUARD_SERVICE);
            }
            if (keyguardLock == null) {
                keyguardLock = keyguardManager.newKeyguardLock(appContext.getPackageName());
            }
            if (!keyguardManager.inKeyguardRestrictedInputMode()) {
                keyguardLock.reenableKeyguard();
            } else {
                if (isForce) {
                    keyguardLock.reenableKeyguard();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void acquireWakeLock(long timeout) {
        PowerManager powerManager = (PowerManager) appContext
                .getSystemService(Context.POWER_SERVICE);
        // Each call creates a new wake lock and overwrites the field; earlier locks are left to
        // expire on their own timeouts.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FlashScreenLock");
        wakeLock.acquire(timeout);
    }

    private void registerChargeReceiver() {
        chargeReceiver = new ChargeLockerReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cs.chargelocker.activity.onfinish");
        intentFilter.addAction("com.cs.chargelocker.activity.onresume");
        intentFilter.addAction("com.cs.chargelocker.activity.onstop");
        intentFilter.addAction("com.cs.chargelocker.setting.turnoff");
        // Registered without an exported flag, unlike the screen receiver.
        appContext.registerReceiver(chargeReceiver, intentFilter);
    }

    /**
     * Tracks the charge locker's activity lifecycle through its broadcasts so the tool lock screen
     * and the charge locker are not both on screen.
     */
    private class ChargeLockerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.cs.chargelocker.activity.onfinish":
                    chargeLockerShowing = false;
                    FlashLog.print("CHARGELOCKER_BRODCAST_FOR_ACTIVITY_ONFINISH");
                    break;
                case "com.cs.chargelocker.activity.onresume":
                    FlashLog.print("CHARGELOCKER_BRODCAST_FOR_ACTIVITY_ONRESUME and finish tool locker");
                    // When the charge locker resumes, the tool lock screen is closed after its 500
                    // ms delay and the keyguard is cycled with force.
                    chargeLockerShowing = true;
                    closeLockActivity();
                    break;
                case "com.cs.chargelocker.activity.onstop":
                    FlashLog.print("CHARGELOCKER_BRODCAST_FOR_ACTIVITY_ONSTOP");
                    chargeLockerShowing = false;
                    break;
                case "com.cs.chargelocker.setting.turnoff":
                    FlashLog.print("CHARGELOCKER_BRODCAST_FOR_SETTING_TURNOFF");
                    chargeLockerShowing = false;
                    break;
                default:
                    break;
            }
        }
    }

}
