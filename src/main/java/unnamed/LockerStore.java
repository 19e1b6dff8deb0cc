/*
 * Answers which launcher apps can be locked and which are locked, and changes the lock set through
 * the LockerDao singleton. Locked state is read as component names, but it is matched against
 * installed apps by package only, so one locked component marks its whole package. Each query
 * reads launcher activities from the PackageManager again, so apps removed since locking drop out
 * of the lists.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.my.file.free.function.applock.model.bean.LockerGroup;
import com.my.file.free.function.applock.model.bean.LockerItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The lockable apps (every launcher entry but this app's own, one per package) and the locked
 * ones, kept as components in the applock_locker table.
 */
public class LockerStore {
    private final Context context;

    public LockerStore(Context context) {
        // Prefers the application context so the store does not keep an activity alive; it falls
        // back to the given context when that is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public List<ComponentName> getComponentNames() {
        return LockerDao.getInstance().getLockedComponents();
    }

    public void lockItems(LockerItem... items) {
        LockerDao.getInstance().addLockers(items);
    }

    public void unlockItems(LockerItem... items) {
        LockerDao.getInstance().removeLockers(items);
    }

    public boolean isAnyLocked() {
        return LockerDao.getInstance().hasLockers();
    }

    /**
     * Locks the launcher entry of the package; a package without one is left as it is.
     */
    public void lockPackage(String packageName) {
        // Stops at the first match, and the list has one item per package, so at most one entry is
        // added.
        for (LockerItem item : queryLauncherItems()) {
            if (item.getPackageName().equals(packageName)) {
                LockerDao.getInstance().addLockers(item);
                return;
            }
        }
    }

    /**
     * All lockable apps, each checked when it is locked.
     */
    public LockerGroup getLockerGroup() {
        Set<String> locked = lockedPackages();
        LockerGroup group = new LockerGroup();
        for (LockerItem item : queryLauncherItems()) {
            // Items are created anew on each call, so setting checked here affects no other list.
            item.checked = locked.contains(item.getPackageName());
            group.addItem(item);
        }
        return group;
    }

    /**
     * The locked apps that are still installed, all checked; empty when none.
     */
    public List<LockerItem> getLockerItems() {
        Set<String> locked = lockedPackages();
        List<LockerItem> items = new ArrayList<>();
        for (LockerItem item : queryLauncherItems()) {
            if (locked.contains(item.getPackageName())) {
                item.checked = true;
                items.add(item);
            }
        }
        return items;
    }

    private Set<String> lockedPackages() {
        Set<String> packages = new HashSet<>();
        // A null list from the DAO counts as nothing locked.
        List<ComponentName> components = getComponentNames();
        if (components != null) {
            for (ComponentName component : components) {
                packages.add(component.getPackageName());
            }
        }
        return packages;
    }

    private List<LockerItem> queryLauncherItems() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        List<LockerItem> items = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (ResolveInfo info : infos) {
            // Entries without activity info are skipped.
            if (info.activityInfo == null) {
                continue;
            }
            String pkg = info.activityInfo.packageName;
            // seen.add returns false for a package already taken, so only its first launcher
            // activity becomes an item; this app's own package is always left out.
            if (pkg.equals(context.getPackageName()) || !seen.add(pkg)) {
                continue;
            }
            LockerItem item = new LockerItem();
            item.fromResolveInfo(info);
            item.setResolveInfo(info);
            items.add(item);
        }
        return items;
    }
}
