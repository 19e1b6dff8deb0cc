/*
 * Static helpers for the screens, with no state of their own. The methods without a Context
 * argument take the application context from TheApplication, so they work from any class once the
 * application is set up. Package look-ups go through getPackageInfo, which turns any failure into
 * null, and the version, install-time and installed checks turn that null into "", 0 or false.
 * Several methods are further names for one another, such as the launcher queries and
 * isAppLockSwitchOn, and return the same result. The storage list comes from FileUtils, with the
 * primary external storage as the fallback, and MediaPathUtil builds its volumes on it.
 */
package com.my.file.free.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.my.file.free.R;
import com.my.file.free.TheApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.DisplayUtil;
import unnamed.PreferenceCache;

/**
 * Screen sizes, toasts, resources and the package-manager look-ups the screens share.
 */
public class ScreenUtils {

    /**
     * Converts with the application's display metrics through DisplayUtil, so the result is the
     * same from any screen.
     */
    public static int dpToPx(float dp) {
        return DisplayUtil.dpToPx(TheApplication.getAppContext(), dp);
    }

    public static int getScreenWidth() {
        return DisplayUtil.getScreenWidth(TheApplication.getAppContext());
    }

    public static int getScreenHeight() {
        return DisplayUtil.getScreenHeight(TheApplication.getAppContext());
    }

    /**
     * Masks out the size bits of screenLayout and compares them; the size constants rise with the
     * screen size, so both LARGE and XLARGE count as a pad, while SMALL and NORMAL do not.
     */
    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void showToast(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads through the application context, so the text follows the application's configuration
     * rather than any activity's.
     */
    public static String getString(int resId) {
        return TheApplication.getAppContext().getString(resId);
    }

    /**
     * Reads the color without a theme from the application's resources.
     */
    public static int getColor(int colorId) {
        return TheApplication.getAppContext().getResources().getColor(colorId);
    }

    /** Hides the soft keyboard that the activity's window may still show. */
    public static void applyScreenSettings(Activity activity) {
        // The decor view's window token stands for the whole window, so the keyboard is hidden
        // whichever view has the focus; the flags value 0 adds no condition.
        View focus = activity.getWindow().getDecorView();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a context that is not an activity start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app handles the URL, only a log line is written and the caller is not told.
            Logger2.error("ScreenUtils", "no app opens " + url);
        }
    }

    /** Opens a mail app with the contact address. */
    public static void openContactUs() {
        Context context = TheApplication.getAppContext();
        // ACTION_SENDTO with a mailto URI matches only apps that handle mailto, and they open with
        // the address already filled in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.contact_us_email)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no mail app installed, the user gets a toast instead.
            showToast(context, R.string.feedback_no_email);
        }
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.isNetworkConnected(context);
    }

    public static String getUserId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The mounted storage volumes; the primary external storage when none is reported. */
    public static List<String> getStoragePaths(Context context) {
        // When FileUtils returns null, the list holds only the primary external storage path.
        String[] paths = FileUtils.getStorageVolumePaths(context);
        if (paths == null) {
            paths = new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()};
        }
        // Copies into an ArrayList because the list from Arrays.asList has a fixed size; callers
        // can then add or remove entries.
        return new ArrayList<>(Arrays.asList(paths));
    }

    public static String getVersionName(Context context) {
        // The version name of this app itself, or "" when its info can't be read.
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info != null ? info.versionName : "";
    }

    public static int getVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info != null ? info.versionCode : 0;
    }

    public static long getFirstInstallTime(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info != null ? info.firstInstallTime : 0L;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra fields; any exception, including NameNotFoundException for
            // a package that is not installed, gives null.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    /** Whether Google Play installed the package. */
    public static boolean getGooglePlayState(Context context, String packageName) {
        try {
            // Compares the installer's package name with the Play Store's; a missing installer
            // (null) or an unknown package (an exception) gives false.
            return "com.android.vending".equals(context.getPackageManager().getInstallerPackageName(packageName));
        } catch (Exception e) {
            return false;
        }
    }

    /** The package names of all installed packages. */
    public static List<String> getInstalledPackages(Context context) {
        List<String> names = new ArrayList<>();
        // Flags 0 gives only the basic fields; each installed package is listed once, by name.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        return names;
    }

    /** Packages whose folders are not residue: the installed ones. */
    public static List<String> getExcludedPaths(Context context) {
        return getInstalledPackages(context);
    }

    /** The apps the user installed (no system apps). */
    public static List<PackageInfo> getInstalledAppList(Context context) {
        List<PackageInfo> apps = new ArrayList<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            // A cleared FLAG_SYSTEM bit marks an app the user installed; updated system apps keep
            // FLAG_SYSTEM, so they are left out too, as are entries without applicationInfo.
            if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                apps.add(info);
            }
        }
        return apps;
    }

    /** The activities that the launcher shows. */
    public static List<ResolveInfo> getLauncherActivities(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // MAIN plus LAUNCHER matches the entries a home screen lists, so an app with two launcher
        // activities appears twice.
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    public static List<ResolveInfo> queryLauncherActivities(Context context) {
        return getLauncherActivities(context);
    }

    public static List<ResolveInfo> queryLauncherApps(Context context) {
        return getLauncherActivities(context);
    }

    public static List<ResolveInfo> queryAppActivities(Context context) {
        return getLauncherActivities(context);
    }

    public static void openPackage(Context context, String packageName) {
        // A null name does nothing, and so does a package without a launch activity (a null
        // intent).
        if (packageName == null) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static boolean isAppLockEnabled() {
        // The app lock switch is read from PreferenceCache and counts as off when it was never
        // set.
        return PreferenceCache.getInstance(TheApplication.getAppContext()).getBoolean("key_app_lock_enable", false);
    }

    public static boolean isAppLockSwitchOn() {
        return isAppLockEnabled();
    }

    /** Whether the app may read the usage stats (the foreground app since Lollipop). */
    public static boolean checkUsageStats(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow checks this app's own uid without throwing; only MODE_ALLOWED counts, so
        // MODE_DEFAULT gives false.
        return appOps != null && appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /** Whether the app may read the running tasks (the foreground app before Lollipop). */
    public static boolean checkPermissionLegacy(Context context) {
        // Outside an IPC call, checkCallingOrSelfPermission checks the app's own grant.
        return context.checkCallingOrSelfPermission("android.permission.GET_TASKS") == PackageManager.PERMISSION_GRANTED;
    }

    public static void openUsageAccessSettings(Context context, int flags) {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        // The caller's flags are added to NEW_TASK, so callers may pass 0.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | flags);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When a device has no usage access screen, the same intent, with its flags kept,
            // opens the main settings instead.
            intent.setAction(Settings.ACTION_SETTINGS);
            context.startActivity(intent);
        }
    }
}
