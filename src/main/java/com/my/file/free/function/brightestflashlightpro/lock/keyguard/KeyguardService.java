/*
 * Runs a started service that owns the flashlight presenter and keeps the keyguard controller's
 * receivers alive for as long as the service exists. Creating the service registers it on
 * EventBus, starts the presenter and asks KeyguardController to register its receivers. Each start
 * command applies the forced or unforced keyguard disable, moves the service to the foreground and
 * schedules a repeating alarm. EventBus events switch the flash on or off, set the blink rate or
 * ask for a state snapshot. Destroying the service resets the controller and unregisters the
 * service.
 */
package com.my.file.free.function.brightestflashlightpro.lock.keyguard;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.my.file.free.function.brightestflashlightpro.event.DefaultEvent;
import com.my.file.free.function.brightestflashlightpro.event.FlashControllerEvent;
import com.my.file.free.function.brightestflashlightpro.event.FlashEnableEvent;
import com.my.file.free.function.brightestflashlightpro.event.FlashStateEvent;
import com.my.file.free.function.brightestflashlightpro.receiver.BootCompletedReceiver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.BaseFlashPresenter;
import unnamed.FlashController;
import unnamed.FlashControllerFactory;
import unnamed.FlashLightPresenter;
import unnamed.FlashLog;

public class KeyguardService extends Service implements BaseFlashPresenter.StateListener {
    private FlashLightPresenter presenter;
    /**
     * A "clock_flashlight" broadcast turns the flash off through the presenter that onCreate
     * creates.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("clock_flashlight")) {
                FlashLog.trace("KeyguardService", "onReceive: CLOSE_FLASHLIGHT");
                KeyguardService.this.presenter.turnOff();
            }
        }
    };

    /**
     * The boolean travels as an extra and onStartCommand reads it back; a false value gives an
     * unforced keyguard disable.
     */
    public static void start(Context context, boolean enableKey) {
        FlashLog.info("KeyguardService", "startService");
        Log.d("KeyguardService", "startService");
        Intent intent = new Intent(context, KeyguardService.class);
        intent.putExtra("IS_FORCE_DISABLE_KEYGUARD", enableKey);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FlashLog.info("KeyguardService", "KeyguardService onStartDetect ");
        // Registering here, once for each service instance, routes the @Subscribe methods below;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        presenter = new FlashLightPresenter(FlashControllerFactory.create(this), this);
        presenter.start();
        // Screen receivers are registered once for each service instance; onDestroy undoes this
        // with RESET.
        KeyguardController.getInstance().request(KeyguardController.REGISTER_SCREEN_RECEIVERS);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FlashLog.info("KeyguardService", "KeyguardService onStartCommand ");
        // The close receiver is registered again on every start command.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("clock_flashlight");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(closeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeReceiver, intentFilter);
        }

        // A null intent, which the system can deliver when it restarts the service, skips the
        // keyguard step; otherwise the boolean becomes control 1 or 0 for DISABLE_KEYGUARD.
        if (intent != null) {
            boolean isForce = intent.getBooleanExtra("IS_FORCE_DISABLE_KEYGUARD", false);
            KeyguardController.getInstance().dispatch(KeyguardController.DISABLE_KEYGUARD, isForce ? 1 : 0);
        }
        BootCompletedReceiver.checkKeyguardService(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(-1002, new Notification());
        } else {
            try {
                // GrayInnerService is started first and goes to the foreground with the same id of
                // -1002 before this service does.
                Intent intent1 = new Intent(this, GrayInnerService.class);
                startService(intent1);
                startForeground(-1002, new Notification());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        //loop start
        Intent rocIntent = new Intent();
        rocIntent.setAction("com.wake.gray");
        // Request code 6666 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so repeated start
        // commands replace the alarm instead of adding more.
        PendingIntent rocPi = PendingIntent.getBroadcast(this, 6666, rocIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Fires first at about the current time and then roughly every 300 000 ms (5 × 60 × 1000),
        // waking the device; being inexact, delivery may drift.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 5* 60 * 1000L, rocPi);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("KeyguardService", "onDestroy");
        EventBus.getDefault().unregister(this);
        // Resetting the controller forces the keyguard back on and drops its receivers and lock
        // before the close receiver is unregistered.
        KeyguardController.getInstance().request(KeyguardController.RESET);
        BootCompletedReceiver.checkKeyguardService(this);
        unregisterReceiver(closeReceiver);
    }

    @Override
    public void onStateChanged(BaseFlashPresenter.FlashState state) {

    }

    @Subscribe
    public void onFlashForceEvent(FlashEnableEvent event) {
        FlashLog.debug("KeyguardService", "onFlashForceEvent() called :闪光灯状态切换");
        // Events need the presenter from onCreate; without it this handler throws, while the other
        // two handlers log or do nothing.
        if (presenter == null) {
            throw new IllegalStateException("FlashLightPresenter null!!");
        }
        if (event.enabled) {
            // Passing null clears any blink mode, and toggling only when the flash is inactive
            // means an enable event never turns the flash off.
            presenter.setBlinkLevel(null);
            if (!presenter.isActive()) {
                presenter.toggle();
            }
        } else {
            presenter.turnOff();
        }
    }

    @Subscribe
    public void onFlashControllerEvent(FlashControllerEvent event) {
        FlashLog.debug("KeyguardService", "onFlashControllerEvent() called with: " + "event = [" + event + "]");
        if (presenter == null) {
            Log.w("KeyguardService", "onFlashControllerEvent: FlashLightPresenter null!!");
        } else if (event.blinkMode) {
            // The event's blink level becomes the rate of a new BlinkLevel; when blinkMode is
            // false, the event toggles the flash instead.
            FlashController.BlinkLevel blinkLevel = new FlashController.BlinkLevel();
            blinkLevel.setRate(event.blinkLevel);
            presenter.setBlinkLevel(blinkLevel);
        } else {
            presenter.toggle();
        }
    }

    @Subscribe
    public void onQueryEvent(DefaultEvent event) {
        if (presenter != null) {
            // Answers a query by posting the presenter's state snapshot back on the default bus.
            EventBus.getDefault().post(new FlashStateEvent(presenter.getStateSnapshot()));
        }
    }

    /**
     * Goes to the foreground with the same notification id as KeyguardService and then stops
     * itself at once; START_STICKY is returned even though the service has already asked to stop.
     */
    public static class GrayInnerService extends Service {

        @Override
        public void onCreate() {
            super.onCreate();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(-1002, new Notification());
            stopSelf();
            return START_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            // TODO: Return the communication channel to the service.
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }
}
