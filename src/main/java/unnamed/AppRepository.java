/*
 * Lists the device's installed packages, user and system, as InstalledApp records, each with its
 * label, APK file size, system flag and first install time, through one instance made eagerly at
 * class load.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The apps installed on the device, user and system, read from the PackageManager.
 */
public class AppRepository {
    private static final AppRepository INSTANCE = new AppRepository();

    private AppRepository() {
    }

    public static AppRepository getInstance() {
        return INSTANCE;
    }

    public List<InstalledApp> getInstalledApps() {
        PackageManager pm = PackageManagerProvider.getInstance().getPackageManager();
        List<InstalledApp> apps = new ArrayList<>();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            ApplicationInfo appInfo = info.applicationInfo;
            // Packages without application info have no label or APK path to read, so they are
            // left out.
            if (appInfo == null) {
                continue;
            }
            // Only the base APK file is measured; a missing path counts as 0 bytes.
            long size = appInfo.sourceDir == null ? 0 : new File(appInfo.sourceDir).length();
            boolean isSystem = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            apps.add(new InstalledApp(info.packageName, appInfo.loadLabel(pm).toString(), size, isSystem,
                    info.firstInstallTime));
        }
        return apps;
    }
}
