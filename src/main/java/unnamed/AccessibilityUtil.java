/*
 * Reads device state from system settings: whether the screen is on, whether one of two fixed
 * accessibility service class names is enabled, and whether this app holds notification access.
 * isNotificationListenerEnabled falls back to the accessibility check below API 18, where
 * notification listener services do not exist. On API 18 and later it reads the
 * enabled_notification_listeners secure setting instead.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.my.file.free.TheApplication;

public class AccessibilityUtil {
    public static boolean isScreenOn2(Context context) {
        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isScreenOn();
    }

    /**
     * Picks the class name by API level (15 and below, or later). It returns true only when
     * accessibility is globally enabled and some entry of the colon-separated
     * ENABLED_ACCESSIBILITY_SERVICES list contains that name.
     */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        String serviceName = null;
        if (android.os.Build.VERSION.SDK_INT <= 15) {
            serviceName = "com.my.file.free.function.brightestflashlightpro.service.NotifyAccessibilityService";
        } else {
            serviceName = "com.my.file.free.function.brightestflashlightpro.service.NotifyAccessibilityForJellyBeanService";
        }

        int accessibilityEnabled = 0;
        try {
            // If the setting is missing, the value stays 0 and the method returns false.
            accessibilityEnabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException ignored) {
        }

        TextUtils.SimpleStringSplitter simpleStringSplitter =
                new TextUtils.SimpleStringSplitter(':');
        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                simpleStringSplitter.setString(settingValue);
                while (simpleStringSplitter.hasNext()) {
                    String accessibilityService = simpleStringSplitter.next();
                    // Each entry is a component name of the form package/class, so contains()
                    // rather than equals() is used to match on the class part.
                    if (accessibilityService.contains(serviceName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isNotificationListenerEnabled() {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return isAccessibilityServiceEnabled(TheApplication.getAppContext());
        } else {
            final String flat = Settings.Secure.getString(TheApplication.getAppContext().getContentResolver(),
                    "enabled_notification_listeners");
            // A substring test on the flattened listener list for the app package name; a null
            // setting counts as not enabled.
            return  flat != null && flat.contains(TheApplication.getAppPackageName());
        }

    }
}
