package unnamed;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The app's notifications: the buy channel that targets them, and stopping them all (GDPR data
 * clearing).
 */
public class NotificationSdk {

    private static final String KEY_CHANNEL = "key_notification_buy_channel";
    private static final String KEY_USER_TYPE = "key_notification_user_type";
    private static final String KEY_STOPPED = "key_notification_sdk_stopped";

    public static void setBuyChannel(Context context, String channel, int userType) {
        PreferenceCache prefs = PreferenceCache.getInstance(context);
        prefs.putString(KEY_CHANNEL, channel);
        prefs.putInt(KEY_USER_TYPE, userType);
    }

    /**
     * Removes every notification the app shows and marks the notifications stopped.
     */
    public static void stopSdk(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
        PreferenceCache.getInstance(context).putBoolean(KEY_STOPPED, true);
    }
}
