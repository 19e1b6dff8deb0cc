/*
 * Turns FlashController callbacks into FlashState updates for a StateListener, and shows or
 * removes the flashlight notification. Callbacks are only turned into Messages, whatever thread
 * they arrive on. FlashHandler runs on the main looper, and that is where state fields change and
 * listener snapshots are sent. start must run before other use, because it creates the state that
 * isActive, toggle, turnOff and every handler branch read. toggle and turnOff only ask the
 * controller to switch; lightOn changes later, when onFlashlightChanged comes back through the
 * handler.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.my.file.free.R;
import com.my.file.free.TheApplication;

import java.lang.reflect.Field;

public class FlashLightPresenter extends BaseFlashPresenter implements FlashLightListener {

    /**
     * Live state, null until start; only copies leave this class, through notifyState and
     * getStateSnapshot.
     */
    private FlashState state;

    public FlashLightPresenter(FlashController controller, StateListener listener) {
        super(controller, listener);

        FlashLog.debug(TAG, "FlashLightPresenter() called started");

        // Registers this presenter for controller callbacks, which are then routed through
        // mHandler.
        controller.addListener(this);
        // Bound to the main looper, so every state change in FlashHandler runs on the main thread.
        mHandler = new FlashHandler(Looper.getMainLooper());
    }

    public void start() {
        controller.openCamera();
        // Starts with both lights off. Calling start again replaces the state object and drops its
        // flags.
        state = new FlashState(this.controller.isAvailable(), false, false);
        if(FlashControllerFactory.isLollipopOrLater()) {
            // On API 21 and up, the first snapshot carries code 0. notifyState then resets the
            // live code to 1, so later snapshots do not repeat it.
            state.descriptionCode = FOR_LOLIPOP_ERROR_CODE;
        }
        notifyState();
    }

    public FlashState getStateSnapshot() {
        // Returns null before start. Otherwise it also consumes any pending description code, so a
        // snapshot taken here can take a code away from the next listener notification.
        return state != null ? state.copyAndResetCode() : null;
    }

    private final static String TAG = "FlashLightPresenter";

    @Override
    public void onFlashlightChanged(boolean enabled) {
        logState();
        FlashLog.debug(TAG, "onFlashlightChanged: " + enabled);
        // Only queues the value; the state is read and changed in FlashHandler.
        mHandler.obtainMessage(FlashHandler.MSG_REFRESH_TORCH_STAT, enabled).sendToTarget();
    }

    /**
     * Flashlight reported an error.
     */
    @Override
    public void onFlashlightError() {
        logState();
        FlashLog.error(TAG, "onFlashlightError");
        // The false payload is not read, because the error branch clears both lights regardless.
        mHandler.obtainMessage(FlashHandler.MSG_TORCH_ERROR, false).sendToTarget();
    }

    /**
     * Flashlight availability changed.
     */
    @Override
    public void onAvailabilityChanged(boolean available) {
        logState();
        FlashLog.debug(TAG, "onFlashlightAvailabilityChanged: " + available);
        mHandler.obtainMessage(FlashHandler.MSG_REFRESH_AVIL, available).sendToTarget();
    }

    @Override
    public void onBlinkModeChanged(boolean blinkOn) {
        FlashLog.debug(TAG, "onBlinkModeChange: " + blinkOn);
        mHandler.obtainMessage(FlashHandler.MSG_BLINK_REFRESH, blinkOn).sendToTarget();
    }

    private void applyAvailability(boolean available) {
        // Availability maps directly onto the enabled flag.
        applyEnabled(available);
    }

    @Override
    public boolean isActive() {
        // Reads the live state instead of the controller, so it reflects the last handled callback
        // and needs start to have run.
        return state.lightOn || state.blinkOn;
    }

    public void toggle() {
        // Any active output is switched off: light on, blink on, or both give false. Only with
        // both off does it ask for the light; for example, blinkOn true and lightOn false gives
        // false.
        final boolean newLightOnState = !state.blinkOn && !state.lightOn;
        // Marks the flash usable at once, before the controller reports back.
        state.enabled = true;
        controller.setTorch(newLightOnState);
        // The notification follows the requested state, not a confirmed one.
        if(newLightOnState) {
            showNotification();
        } else {
            cancelNotification();
        }
    }

    public void turnOff() {
        // With no controller it returns quietly. Otherwise it requests off and removes the
        // notification even if nothing was on.
        if(null == controller) {
            return;
        }
        state.enabled = true;
        controller.setTorch(false);
        cancelNotification();
    }

    private void showNotification() {
        Context context = TheApplication.getAppContext();
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.notification_one_buttom);
        view.setTextViewText(R.id.notify_title, context.getResources().getString(R.string.flashlight_on));
        view.setTextViewText(R.id.notify_desc, context.getResources().getString(R.string.flashlight_on_des));
        Intent intent = new Intent("clock_flashlight");
        // A broadcast PendingIntent keyed by the intent's hash as request code.
        // FLAG_UPDATE_CURRENT updates an existing matching PendingIntent instead of creating
        // another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, intent.hashCode(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder nb = new NotificationCompat.Builder(context);
        // Auto-cancel removes the notification when its body is tapped; the button instead fires
        // the broadcast above.
        nb.setOngoing(false).setContent(view).setSmallIcon(R.drawable.ic_light_on).setAutoCancel(true);
        view.setOnClickPendingIntent(R.id.notify_button, pendingIntent);
        Notification notification = nb.build();
        NotificationManager m = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // Sets the public priority field to 2, the value of Notification.PRIORITY_MAX, through
            // reflection. Any failure is only printed, and the notification is still posted.
            Field field = notification.getClass().getField("priority");
            field.setInt(notification, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cancelling id 1 first makes each call post a fresh notification rather than update the
        // shown one. cancelNotification uses the same id.
        m.cancel(1);
        m.notify(1, notification);
    }

    private void cancelNotification() {
        NotificationManager manager = (NotificationManager) TheApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(1);
    }

    public void setBlinkLevel(FlashController.BlinkLevel blinkLevel) {
        // Passes straight to the controller. state.blinkLevel is refreshed only by the next light
        // or blink message.
        controller.setBlinkLevel(blinkLevel);
    }

    private void applyLightOn(boolean enabled) {
        boolean changed = enabled != state.lightOn;
        // The blink level is refreshed on every call, even when the light flag is unchanged, but
        // it reaches the listener only with the next notification.
        state.blinkLevel = BlinkCalculator.levelOf(this.controller.getBlinkLevel());
        logState();
        // A duplicate message with an unchanged value sends nothing.
        if (changed) {
            state.lightOn = enabled;
            notifyState();
        }
    }

    private void applyBlinkOn(boolean enabled) {
        boolean changed = enabled != state.blinkOn;
        state.blinkLevel = BlinkCalculator.levelOf(this.controller.getBlinkLevel());
        logState();
        if (changed) {
            state.blinkOn = enabled;
            notifyState();
        }
    }

    /**
     * Notifies even when both lights were already off, so an error code set just before is always
     * delivered.
     */
    private void clearLights() {
        state.lightOn = false;
        state.blinkOn = false;
        notifyState();
    }

    private void applyEnabled(boolean enabled) {
        boolean changed = enabled != state.enabled;
        if (changed) {
            state.enabled = enabled;
            notifyState();
        }
    }

    private void notifyState() {
        if (listener != null) {
            // Each notification consumes the live description code.
            listener.onStateChanged(state.copyAndResetCode());
        }
    }

    private void logState() {
        FlashLog.debug(TAG, "displayCurState:" + this.state);
    }

    /**
     * Values placed in descriptionCode; 1 matches the default that copyAndResetCode restores.
     */
    private static final int NON_CODE = 1;
    private static final int FOR_LOLIPOP_ERROR_CODE = 0;
    private static final int ERROR_CODE = 2;

    //handler
    private final FlashHandler mHandler;
    /**
     * Applies one message at a time on the main looper. Each what value maps to one update, and
     * the payload is a Boolean.
     */
    protected final class FlashHandler extends Handler {
        public static final int MSG_REFRESH_TORCH_STAT = 1;
        public static final int MSG_BLINK_REFRESH = 4;
        public static final int MSG_REFRESH_AVIL = 3;
        public static final int MSG_TORCH_ERROR = -1;

        private FlashHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Stays null for an unknown what, so that case is logged as "Error in null".
            String curStat = null;
            try {
                if (msg.what == MSG_REFRESH_TORCH_STAT) {
                    curStat = "REFRESH_FLASH_STATE";
                    // A true payload sets the code back to 1 before applying, so a success after
                    // an error is not reported with the error code. A false payload keeps whatever
                    // code is pending.
                    if((Boolean)msg.obj) {
                        state.descriptionCode = NON_CODE;
                    }
                    applyLightOn((Boolean) msg.obj);
                } else if (msg.what == MSG_TORCH_ERROR) {
                    curStat = "ERROR";
                    // Set before clearLights, so the notification it sends carries code 2.
                    state.descriptionCode = ERROR_CODE;
                    clearLights();
                } else if (msg.what == MSG_REFRESH_AVIL) {
                    curStat = "REFRESH_AVIL";
                    if((Boolean)msg.obj) {
                        state.descriptionCode = NON_CODE;
                    }
                    applyAvailability((Boolean) msg.obj);
                } else if (msg.what == MSG_BLINK_REFRESH) {
                    curStat = "REFRESH_FLASH_STATE";
                    if((Boolean)msg.obj) {
                        state.descriptionCode = NON_CODE;
                    }
                    applyBlinkOn((Boolean) msg.obj);
                } else {
                    // Thrown only to be caught below and logged as a warning.
                    throw new IllegalArgumentException("Unknown msg: " + msg.what);
                }
            } catch (Throwable t) {
                // Also catches failures such as state being null before start, so a bad message is
                // logged and the looper keeps running.
                curStat = "Error in " + curStat;
                Log.w(TAG, curStat, t);
            }
        }
    }
}
