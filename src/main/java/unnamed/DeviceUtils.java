/*
 * Static lookups of device and app facts, each read again from the Context on every call with
 * nothing cached. Language and country come back lower-cased. A failed package lookup gives 0 for
 * the version code and an empty version name.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The device's facts: Android id, language, country (of the locale, or of the SIM), and this
 * app's version.
 */
public class DeviceUtils {

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getLanguage(Context context) {
        // Lower-casing under Locale.US gives the same result whatever the device's own locale is,
        // so a language code compares equal on every device.
        return context.getResources().getConfiguration().locale.getLanguage().toLowerCase(Locale.US);
    }

    public static String getCountry(Context context) {
        return context.getResources().getConfiguration().locale.getCountry().toLowerCase(Locale.US);
    }

    /** The SIM's country when there is one, else the locale's. */
    public static String getDeviceCountry(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony != null ? telephony.getSimCountryIso() : null;
        // A null or empty SIM code (no SIM, or no telephony service) falls back to the locale's
        // country. Both paths lower-case, so callers get lower case either way.
        return TextUtils.isEmpty(country) ? getCountry(context) : country.toLowerCase(Locale.US);
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flag 0 asks for no extra package details; the lookup is for this app's own package
            // name.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
