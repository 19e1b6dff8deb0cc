package unnamed;

import com.my.file.free.util.Logger2;

/**
 * Logger2, with one-argument forms that log under this class's name.
 */
public class LogUtils extends Logger2 {
    private static final String TAG = "LogUtils";

    public static void log(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void info(String msg) {
        info(TAG, msg);
    }
}
