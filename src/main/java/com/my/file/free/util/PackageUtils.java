package com.my.file.free.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * The system packages behind the app lock's special items: the ones that install apps, uninstall
 * them, and the settings.
 */
public class PackageUtils {

    /** The packages that install apks. */
    public static List<String> getInstalledPackages(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file:///sdcard/app.apk"), "application/vnd.android.package-archive");
        return getPackagesFor(context, intent);
    }

    /** The packages that uninstall apps. */
    public static List<String> getUnusedPackages(Context context) {
        return getPackagesFor(context, new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + context.getPackageName())));
    }

    public static List<String> getSettingsPackages(Context context) {
        return getPackagesFor(context, new Intent(Settings.ACTION_SETTINGS));
    }

    private static List<String> getPackagesFor(Context context, Intent intent) {
        List<String> packages = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            if (!packages.contains(info.activityInfo.packageName)) {
                packages.add(info.activityInfo.packageName);
            }
        }
        return packages;
    }
}
