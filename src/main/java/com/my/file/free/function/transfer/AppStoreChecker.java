/*
 * Checks through the package manager whether a given app package is installed, and uses that check
 * to detect the Google Play store app.
 */
package com.my.file.free.function.transfer;

import android.content.Context;

public class AppStoreChecker {
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }

        try {
            // Flag 0 asks for no extra package details, because only whether the lookup succeeds
            // matters here.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isGooglePlayInstalled(Context context) {
        return isPackageInstalled(context, "com.android.vending");

    }

}
