/*
 * Eager singleton that returns the application context's PackageManager on each call, fetching it
 * anew rather than caching it.
 */
package unnamed;

import android.content.pm.PackageManager;

import com.my.file.free.TheApplication;

/**
 * Hands out the application's PackageManager.
 */
public class PackageManagerProvider {
    private static final PackageManagerProvider INSTANCE = new PackageManagerProvider();

    private PackageManagerProvider() {
    }

    public static PackageManagerProvider getInstance() {
        return INSTANCE;
    }

    public PackageManager getPackageManager() {
        return TheApplication.getAppContext().getPackageManager();
    }
}
