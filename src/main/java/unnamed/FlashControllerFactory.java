/*
 * Picks the FlashController implementation by Android API level.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

public class FlashControllerFactory {
    public static FlashController create(Context context) {
        // Traced by level: below 21 the outer test fails and LegacyFlashController is built. At 21
        // or 22 the SDK_INT < 23 branch builds Camera2FlashController. At 23 and up the next test
        // also builds Camera2FlashController.
        return isLollipopOrLater() ? Build.VERSION.SDK_INT < 23 ? new Camera2FlashController(context) : Build.VERSION.SDK_INT >= 23 ? new Camera2FlashController(context) : new LegacyFlashController(context) : new LegacyFlashController(context);
    }

    public static boolean isLollipopOrLater() {
        // API 21 is Android 5.0, the first level that offers the camera2 API.
        return Build.VERSION.SDK_INT >= 21;
    }
}
