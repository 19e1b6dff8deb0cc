/*
 * Keeps the ace_fileall_app_table table of package names and app labels in step with the entries
 * that ScreenUtils.queryAppActivities reports, using the query, insert, update and delete helpers
 * inherited from DatabaseHelper on an AppDatabase. Labels are loaded through the PackageManager
 * from PackageManagerProvider. syncAppTable rebuilds the table inside a Runnable passed to
 * TheApplication.execute. addAppIfAbsent, removeApp and updateApp each handle one package, and
 * updateApp falls back to addAppIfAbsent.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.text.TextUtils;

import com.my.file.free.TheApplication;
import com.my.file.free.database.AppDatabase;
import com.my.file.free.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppDao extends DatabaseHelper {
    private InstalledAppDao(Context context) {
        super(context);
        this.database = new AppDatabase(context);
    }

    public static InstalledAppDao getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Returns null when there is no cursor or no matching row. The result of moveToFirst is
     * ignored, so on an empty cursor getString throws, the exception is printed and name stays
     * null.
     */
    public String getAppName(String pkgName) {
        String name = null;
        Cursor cursor = query2("ace_fileall_app_table", new String[] {"app_name"}, "pkg_name=?",
                new String[] {pkgName}, null);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                name = cursor.getString(cursor.getColumnIndex("app_name"));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return name;
    }

    /**
     *
        1、删除不存在的应用
        2、查缺补漏，一次性添加
     */
    public void syncAppTable() {
        TheApplication.execute(new Runnable() {
            @Override
            public void run() {
            	Cursor cursor = queryTable(  "ace_fileall_app_table");
            	// Package names are collected and the cursor closed before any row is deleted. A
            	// row whose pkg_name cannot be read is skipped silently.
            	List<String> pkgList = new ArrayList<>();
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            try {
                                String pkg = cursor.getString(cursor.getColumnIndex("pkg_name"));
                                pkgList.add(pkg);
                            } catch (Exception ignored) {

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        cursor.close();
                    }
                }

                // Every package read from the table is removed, so those rows are all cleared
                // before the table is refilled from the current activity list below.
                for (String pkg : pkgList) {
                    removeApp(pkg);
                }
                List<ResolveInfo> appList = ScreenUtils.queryAppActivities(TheApplication.getContext());
                // insert is called once per entry in appList, and a failed insert is printed while
                // the loop carries on. Entries with an empty package name or label are not
                // inserted.
                for (ResolveInfo ri : appList) {
                    String pkgName = ri.activityInfo.packageName;
                    String appName = ri.loadLabel(PackageManagerProvider.getInstance().getPackageManager()).toString();
                    if (!TextUtils.isEmpty(pkgName) &&
                            !TextUtils.isEmpty(appName)) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("pkg_name", pkgName);
                        contentValues.put("app_name", appName);
                        try {
                        	insert( "ace_fileall_app_table", contentValues);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * 安装app添加到数据库
     */
    public void addAppIfAbsent(String pkgName) {
        // Does nothing when a row already exists for the package. Otherwise it takes the label of
        // the first activity entry with that package name and inserts it, skipping the insert when
        // nothing matches or the label is empty.
        String appName = getAppName(pkgName);
        if (appName == null) {
            String name = null;
            List<ResolveInfo> appList = ScreenUtils.queryAppActivities(TheApplication.getContext());
            for (ResolveInfo ri : appList) {
                String pn = ri.activityInfo.packageName;
                if (pn.equals(pkgName)) {
                    name = ri.loadLabel(PackageManagerProvider.getInstance().getPackageManager()).toString();
                    break;
                }
            }
            if (name != null) {
                if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(name)) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("pkg_name", pkgName);
                    contentValues.put("app_name", name);
                    try {
                    	insert( "ace_fileall_app_table", contentValues);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Deletes all rows whose pkg_name equals pkg.
     */
    public void removeApp(String pkg) {
    	delete("ace_fileall_app_table", "pkg_name=?", new String[] {pkg});
    }

    public void updateApp(String pkgName) {
        String pkg = null;
        String name = null;

        // pkg is overwritten on each pass, and only name, which is set on a match, is used
        // afterwards. If no activity entry matches, name stays null and the table is left
        // untouched.
        List<ResolveInfo> appList = ScreenUtils.queryAppActivities(TheApplication.getContext());
        for (ResolveInfo ri : appList) {
            pkg = ri.activityInfo.packageName;
            if (pkg.equals(pkgName)) {
                name = ri.loadLabel(PackageManagerProvider.getInstance().getPackageManager()).toString();
                break;
            }
        }

        if (name != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("pkg_name", pkgName);
            contentValues.put("app_name", name);
            // The row is matched by the package name. When no update is reported, addAppIfAbsent
            // inserts only if no row exists for the package.
            boolean result = update("ace_fileall_app_table", contentValues, "pkg_name=?", new String[] {pkgName});
            if (!result) {
            	addAppIfAbsent(pkgName);
            }
        }
    }

    private static class Holder {
        private static final InstalledAppDao INSTANCE = new InstalledAppDao(TheApplication.getContext());
    }
}
