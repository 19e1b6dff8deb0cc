package unnamed;

import android.util.Log;

/**
 * The pay flow's log, written only while enabled.
 */
public class PayLogger {
    private static boolean enabled;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void log(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }
}
