/*
 * Measures per-app cache, data and code sizes and clears cache folders. calculateSize fills a
 * CacheItem either synchronously through StorageStatsManager on API 26 and later, or through a
 * reflected getPackageSizeInfo call whose result arrives in a StatsObserver. Both paths add to
 * totalCacheSize and completedCount, which this instance shares across all packages, and once the
 * count reaches the expected total the sum is reported through CleanEventManager or
 * CacheSizeReporter, chosen by reportEvents and legacyMode. Neither counter is reset, so a second
 * scan on the same instance starts from the earlier totals. The static methods delete folders
 * named cache under each app's external data folder, or on older systems ask the package manager
 * to free storage.
 */
package unnamed;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import android.os.storage.StorageManager;

import com.my.file.free.function.scanframe.clean.event.CleanScanPathEvent;
import com.my.file.free.util.file.FileNameUtils;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 系统cache查看清除
 */
public class PackageCacheCleaner {
    /**
     * Picks the report target when reportEvents is false: true sends the total to
     * reportLegacyCacheSize, false posts it as a path size under the last finished package.
     */
    private boolean legacyMode = false;

    private Context context;
    private Callback callback;
    /**
     * Sum of cache bytes over every package measured by this instance so far.
     */
    private long totalCacheSize = 0;

    public interface Callback {
        void onCompleted();
    }

    public PackageCacheCleaner(Context context) {
        this.context = context;
    }

    public PackageCacheCleaner(Context context, boolean legacyMode) {
        this.context = context;
        this.legacyMode = legacyMode;
    }

    /**
     * Packages finished so far; the report is sent when it equals the expected count.
     */
    private AtomicInteger completedCount = new AtomicInteger(0);

    /**
     * Receives the size result for one package on the reflected path; it carries the expected
     * count so that the callback that finishes last sends the report.
     */
    public class StatsObserver extends IPackageStatsObserver.Stub {
        private CacheItem item = new CacheItem();
        private int totalCount;
        private boolean reportEvents;
        private long cacheSize;

        public StatsObserver(CacheItem cacheItem, int count, boolean isReportEvents) {
            this.item = cacheItem;
            this.totalCount = count;
            this.reportEvents = isReportEvents;
        }

        @Override
        public void onGetStatsCompleted(PackageStats packageStats, boolean succeeded)
                throws RemoteException {
            cacheSize = 0;
            // Counted together with the total below, and succeeded is not checked, so every
            // callback moves toward the final report.
            item.setInfo(item.getInfo());

            // With AppConfig.isNewApi set, external cache is added, e.g. 3 MB internal plus 2 MB
            // external gives 5 MB.
            if (AppConfig.isNewApi) {
                cacheSize = packageStats.cacheSize + packageStats.externalCacheSize;
            } else {
                cacheSize = packageStats.cacheSize;
            }
            item.setCacheSize(cacheSize);
            item.setDataSize(packageStats.dataSize);
            item.setCodeSize(packageStats.codeSize);
            int done;
            // Adding and counting under one lock means the callback that sees done equal to
            // totalCount also sees every earlier addition to the total.
            synchronized (PackageCacheCleaner.this) {
                totalCacheSize += cacheSize;
                done = completedCount.incrementAndGet();
            }
            if (reportEvents) {
                CleanEventManager.getInstance().postScanPath(CleanScanPathEvent.SysCache,
                        packageStats.packageName);
            }

            // Only the callback whose increment reaches totalCount reports; with 5 packages the
            // fifth completion sends the sum, while the first four only post scan-path events when
            // reportEvents is true.
            if (done == totalCount) {
                if (reportEvents) {
                    CleanEventManager.getInstance().addCacheSize(totalCacheSize);
                    CleanEventManager.getInstance().postSysCacheScanDone();
                    CacheSizeReporter.getInstance().reportCacheSize(totalCacheSize);
                } else if (legacyMode) {
                    CacheSizeReporter.getInstance().reportLegacyCacheSize(totalCacheSize);
                } else {
                    // The total is posted under the package of the item that finished last, e.g. a
                    // single-package query with count 1 posts that package's own cache size.
                    CleanEventManager.getInstance().postPathSize(item.getPackageName(), totalCacheSize);
                }
                if (callback != null) {
                    callback.onCompleted();
                }
            }
        }
    }

    /**
     * Measures each package with reportEvents on and the list size as the expected count; a
     * failure for one package is printed and the loop moves on to the next.
     */
    public void calculateAll(ArrayList<CacheItem> packages) {
        int count = packages.size();
        for (int i = 0; i < packages.size(); i++) {
            try {
                calculateSize(packages.get(i), count, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 查询单个应用的缓存大小，全部查询完成后上报总大小
     *
     * @param cacheItem
     * @param count
     * @param reportEvents
     */
    public void calculateSize(CacheItem cacheItem, int count, boolean reportEvents)
            throws Exception {
        // Returns before counting, so a null package name leaves completedCount short of count and
        // the total is not reported for that batch.
        if (cacheItem.getPackageName() == null) {
            return;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            Method getStats;
            // The reflected lookup runs before the API check, so a failed lookup throws even on
            // API 26 and later, before any StorageStats query.
            if (AppConfig.isNewApi) {
                getStats = packageManager.getClass().getMethod(
                        "getPackageSizeInfo", new Class[]{String.class, IPackageStatsObserver.class});
            } else {
                getStats = packageManager.getClass().getDeclaredMethod(
                        "getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            }
            if (android.os.Build.VERSION.SDK_INT >= 26) {
                StorageStatsManager pStorageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                try {
                    if (reportEvents) {
                        CleanEventManager.getInstance().postScanPath(CleanScanPathEvent.SysCache,
                                cacheItem.getPackageName());
                    }
                    // Counted before the query, so a failing query still moves the count toward
                    // the final report in the catch below.
                    completedCount.incrementAndGet();
                    // Queries the default volume for the current user synchronously on the calling
                    // thread.
                    StorageStats storageStats = pStorageStatsManager.queryStatsForPackage(StorageManager.UUID_DEFAULT, cacheItem.getPackageName(), android.os.Process.myUserHandle());
                    long cacheSize = storageStats.getCacheBytes();
                    totalCacheSize += cacheSize;
                    cacheItem.setInfo(cacheItem.getInfo());
                    cacheItem.setCacheSize(cacheSize);
                    cacheItem.setDataSize(storageStats.getDataBytes());
                    cacheItem.setCodeSize(storageStats.getAppBytes());

                    //同步等callback所有callback回来后
                    if (completedCount.get() == count) {
                        if (reportEvents) {
                            CleanEventManager.getInstance().addCacheSize(totalCacheSize);
                            CleanEventManager.getInstance().postSysCacheScanDone();
                            CacheSizeReporter.getInstance().reportCacheSize(totalCacheSize);
                        } else if (legacyMode) {
                            CacheSizeReporter.getInstance().reportLegacyCacheSize(totalCacheSize);
                        } else {
                            CleanEventManager.getInstance().postPathSize(cacheItem.getPackageName(), totalCacheSize);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure the item gets zero sizes and adds nothing to the total, but it
                    // still counts as finished.
                    cacheItem.setInfo(cacheItem.getInfo());
                    cacheItem.setCacheSize(0);
                    cacheItem.setDataSize(0);
                    cacheItem.setCodeSize(0);
                    //同步等callback所有callback回来后
                    if (completedCount.get() == count) {
                        if (reportEvents) {
                            CleanEventManager.getInstance().addCacheSize(totalCacheSize);
                            CleanEventManager.getInstance().postSysCacheScanDone();
                            CacheSizeReporter.getInstance().reportCacheSize(totalCacheSize);
                        } else if (legacyMode) {
                            CacheSizeReporter.getInstance().reportLegacyCacheSize(totalCacheSize);
                        } else {
                            CleanEventManager.getInstance().postPathSize(cacheItem.getPackageName(), totalCacheSize);
                        }
                    }
                }

                //特定时候回调callback
                if (callback != null) {
                    // On this path the callback runs after every package, not only after the last
                    // one.
                    callback.onCompleted();
                }

            } else {
                // The result arrives later in StatsObserver, which does the counting and reporting
                // for this path.
                getStats.invoke(packageManager, cacheItem.getPackageName(), new StatsObserver(cacheItem, count, reportEvents));
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * On API 23 and later it deletes external cache folders on a new thread and returns at once;
     * below that it asks the package manager to free storage on the calling thread.
     */
    public static void clearCaches(final Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //清除外部存储占用
                    clearExternalCaches(context.getApplicationContext());
                }
            }).start();
        } else {
            freeStorage(context);
        }
    }


    /**
     * 通过反射调用系统的freeStorageAndNotify清理缓存
     *
     * @param context
     */
    private static void freeStorage(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            Method freeStorage = packageManager.getClass().getMethod("freeStorageAndNotify",
                    new Class[]{long.class, IPackageDataObserver.class});
            // The requested size is the data partition's total bytes minus one, e.g.
            // 64,000,000,000 bytes gives 63,999,999,999.
            Long size = getTotalDataBytes() - 1;
            // The observer ignores the result, so callers get no sign of when or whether clearing
            // finished.
            freeStorage.invoke(packageManager, size, new IPackageDataObserver.Stub() {

                @Override
                public void onRemoveCompleted(String packageName, boolean succeeded)
                        throws RemoteException {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Block size times block count; both are widened to long before multiplying, e.g. 4096-byte
     * blocks times 1,000,000 blocks gives 4,096,000,000 bytes without int overflow.
     */
    private static long getTotalDataBytes() {
        String path = Environment.getDataDirectory().getPath();
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return blockSize * totalBlocks;
    }

    /**
     * Deletes every entry named cache, in any letter case, directly under each app folder in
     * external Android/data; nothing happens when external storage is not mounted.
     */
    public static void clearExternalCaches(Context context) {
        if (isExternalStorageMounted()) {
            CacheDirFilter filter = new CacheDirFilter();
            File file = context.getExternalCacheDir();
            File sdLocation = null;
            try {
                // The app's external cache folder is Android/data/<package>/cache, so two parent
                // steps reach Android/data; a null cache folder throws here and selects the
                // fallback path.
                sdLocation = file.getParentFile().getParentFile();
            } catch (Exception e) {
                e.printStackTrace();
                sdLocation = new File(Environment.getExternalStorageDirectory().getPath()
                        + File.separator + "Android" + File.separator + "data");
            }
            // Ends quietly when the folder cannot be listed; app entries that are not directories
            // list as null and are skipped below.
            File[] locations = sdLocation.listFiles();
            if (locations == null) {
                return;
            }
            for (File location : locations) {
                File[] files = location.listFiles(filter);
                if (files != null) {
                    for (File file2 : files) {
                        FileNameUtils.deleteFile(file2.getPath());
                    }
                }
            }
        }
    }

    /**
     * True only for the MEDIA_MOUNTED state, so read-only storage returns false.
     */
    public static boolean isExternalStorageMounted() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }


    private static class CacheDirFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            // Matches files as well as folders, with names like cache, Cache or CACHE.
            return pathname.getName().toLowerCase().equals("cache");
        }
    }

    /**
     * Read when each result arrives, so a callback set after a package finished does not hear
     * about that package.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
