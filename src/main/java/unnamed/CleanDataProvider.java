/*
 * Runs the junk scan on a thread named "junk-scan", one scan at a time. startScan clears the event
 * totals and the data source, then posts the init flag that makes the rule scanners load. scan()
 * then goes through the system cache, the app caches, residue, ad folders and the storage walk,
 * skipping each part once the data source is suspended. Every find goes through add(), which sets
 * its default check, stores it and adds its size and checked size to the events. Progress moves in
 * fifths, and a suspended scan posts onScanSuspend instead of the storage done event.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.scanframe.bean.common.itemcommon.CommonItem;
import com.my.file.free.function.scanframe.bean.common.itemcommon.GroupType;
import com.my.file.free.function.scanframe.bean.filebean.FileBean;
import com.my.file.free.function.scanframe.clean.event.CleanCheckedFileSizeEvent;
import com.my.file.free.function.scanframe.clean.event.CleanDBDataInitDoneEvent;
import com.my.file.free.function.scanframe.clean.event.CleanEventInitFlag;
import com.my.file.free.function.scanframe.clean.event.CleanScanFileSizeEvent;
import com.my.file.free.function.scanframe.clean.event.CleanScanPathEvent;
import com.my.file.free.util.MediaPathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The junk scan. It runs on a thread of its own, part after part: the system cache of the
 * installed apps, the app caches and the residues and ad folders that the rules name, then the
 * storage walk for temp files, APKs and big files. Each part adds what it finds to the data
 * source and its sizes to the size events, then posts its done event; the last one finishes the
 * scan.
 */
public class CleanDataProvider {
    /**
     * Progress steps: 0.2 after the system cache, 0.4 after app caches, 0.6 after residue and 0.8
     * after ad folders; the walk has no step of its own and ends at 1.
     */
    private static final int PARTS = 5;
    /**
     * How long the scan waits for the residue rules to be loaded.
     */
    private static final long RULES_WAIT_MILLIS = 3000;

    /**
     * Created lazily under the class lock in getInstance; only the application context is kept, so
     * the singleton holds no screen.
     */
    private static CleanDataProvider instance;
    private final Context appContext;
    private final CleanDataSource dataSource;
    /**
     * Set only under the instance lock; the scan thread clears it in a finally block, so it is
     * cleared even when scan() throws.
     */
    private volatile boolean scanning;
    /**
     * Set when startScan is called during a suspended scan; the scan thread reads and clears it
     * when it ends.
     */
    private boolean restartPending;

    private CleanDataProvider(Context context) {
        appContext = context.getApplicationContext();
        dataSource = new CleanDataSource(appContext);
    }

    public static synchronized CleanDataProvider getInstance(Context context) {
        if (instance == null) {
            instance = new CleanDataProvider(context);
        }
        return instance;
    }

    public CleanDataSource getDataSource() {
        return dataSource;
    }

    /**
     * Starts a new scan unless one is running; the results of the last one are dropped.
     */
    public void startScan() {
        // The check and the set happen in one locked block, so two callers can't both start a
        // thread.
        synchronized (this) {
            if (scanning) {
                // A scan stopped by its screen may still be ending its step: the new one follows it.
                restartPending = dataSource.isSuspended();
                return;
            }
            scanning = true;
        }
        CleanEventManager events = CleanEventManager.getInstance();
        // Totals and lists are cleared before the init flag goes out and the thread starts, so
        // nothing from the old scan mixes into the new one.
        events.cleanAllData();
        dataSource.reset();
        // The rule scanners load their rules when the init flag is posted.
        ResidueScanner.getInstance(appContext);
        ResidueFileFinder.getInstance(appContext);
        // Marked not done before the flag is posted, so waitForResidueRules waits for this load
        // and not an earlier one.
        CleanDBDataInitDoneEvent.RESIDUE.setIsDone(false);
        events.onScanStart();
        TheApplication.postEvent(new CleanEventInitFlag());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean restart;
                try {
                    scan();
                } finally {
                    synchronized (CleanDataProvider.this) {
                        scanning = false;
                        // Read in the same lock that clears scanning, so a startScan call either
                        // lands before it and sets the flag or finds scanning already cleared.
                        restart = restartPending;
                        restartPending = false;
                    }
                }
                if (restart) {
                    // Runs after scanning is cleared, so it passes the check; reset() then clears
                    // the suspend flag and the new scan starts from zero.
                    startScan();
                }
            }
        }, "junk-scan").start();
    }

    /**
     * The scan stops at its next file and reports itself suspended.
     */
    public void stopScan() {
        dataSource.suspend();
    }

    private void scan() {
        CleanEventManager events = CleanEventManager.getInstance();
        // Roots are read once and used by every part, so a storage mounted mid-scan is not
        // scanned.
        List<String> roots = MediaPathUtil.getStorageRoots(appContext);
        // Runs before any suspend check; only the later parts test the flag.
        scanSystemCache();
        dataSource.setProgress(1f / PARTS);
        if (!dataSource.isSuspended()) {
            scanAppCaches(roots);
            dataSource.setProgress(2f / PARTS);
            events.postAppCacheScanDone();
        }
        if (!dataSource.isSuspended()) {
            // Waits at most RULES_WAIT_MILLIS; after that the residue scan runs with whatever
            // rules are loaded.
            waitForResidueRules();
            scanResidue(roots);
            dataSource.setProgress(3f / PARTS);
            events.postResidueScanDone();
        }
        if (!dataSource.isSuspended()) {
            scanAdFolders(roots);
            dataSource.setProgress(4f / PARTS);
            events.postAdScanDone();
        }
        if (!dataSource.isSuspended()) {
            for (String root : roots) {
                walk(new File(root));
            }
        }
        // Checked again after the walk, since walk returns quietly on suspend; a suspended scan
        // leaves progress at its last step and posts no storage done event.
        if (dataSource.isSuspended()) {
            events.onScanSuspend();
            return;
        }
        dataSource.setProgress(1f);
        events.postSdCardScanDone();
    }

    /**
     * The cache bytes the system reports per installed app, gathered into one entry.
     * PackageCacheCleaner adds the total to the sizes and posts the done event.
     */
    private void scanSystemCache() {
        PackageManager pm = appContext.getPackageManager();
        ArrayList<CacheItem> packages = new ArrayList<>();
        // Flag 0 asks for no extra package data; only packageName and applicationInfo are read
        // below.
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            CacheItem item = new CacheItem();
            item.setPackageName(info.packageName);
            item.setInfo(info);
            packages.add(item);
        }
        if (packages.isEmpty()) {
            CleanEventManager.getInstance().postSysCacheScanDone();
            return;
        }
        CleanCacheItem systemCache = new CleanCacheItem();
        systemCache.setTitle(appContext.getString(R.string.clean_system_cache));
        // Fills in each CacheItem's cache size; packages reported at zero or less get no sub-item.
        new PackageCacheCleaner(appContext).calculateAll(packages);
        File external = Environment.getExternalStorageDirectory();
        for (CacheItem item : packages) {
            if (item.getCacheSize() <= 0) {
                continue;
            }
            PackageInfo info = item.getInfo();
            // Falls back to the package name when the package has no application info.
            String label = info.applicationInfo != null
                    ? String.valueOf(pm.getApplicationLabel(info.applicationInfo)) : item.getPackageName();
            // The sub-item gets the path of the app's cache folder under the external storage
            // root, built whether or not it exists.
            String cacheDir = new File(external, "Android/data/" + item.getPackageName() + "/cache").getPath();
            systemCache.addSubItem(new AppCacheSubItem(item.getPackageName(), label, item.getCacheSize(), cacheDir));
        }
        if (!systemCache.getSubItems().isEmpty()) {
            // Kept as the entry's own size once its sub-items are gone.
            systemCache.setSize(systemCache.getSize());
            CleanDataSource.applyDefaultState(systemCache);
            // Put at index 0 so the system cache entry comes before the per-app entries that
            // scanAppCaches adds later.
            dataSource.getCacheItems().add(0, systemCache);
        }
    }

    private void scanAppCaches(List<String> roots) {
        // Both sets are built once, from the stored ignore list, before any root is scanned.
        HashSet<String> ignoredApps = dataSource.getIgnoredApps();
        HashSet<String> ignoredCaches = dataSource.getIgnoredCaches();
        ResidueChecker checker = ResidueChecker.getInstance(appContext);
        for (String root : roots) {
            for (AppCacheItem app : checker.collectExistingPaths(root)) {
                if (ignoredApps.contains(app.getPackageName())) {
                    continue;
                }
                // Sub-items are removed through the iterator while looping, which a for-each over
                // the list would not allow.
                Iterator iterator = app.getSubItems().iterator();
                while (iterator.hasNext()) {
                    CacheItem cacheItem = (CacheItem) iterator.next();
                    CleanEventManager.getInstance().postScanPath(CleanScanPathEvent.AppCache, cacheItem.getPath());
                    long[] measured = measure(cacheItem.getPaths());
                    cacheItem.setSize(measured[0]);
                    cacheItem.setFolderCount((int) measured[1]);
                    cacheItem.setFileCount((int) measured[2]);
                    // The key is package plus "#" plus the rule's db key, so package a.b with key
                    // k gives "a.b#k"; an empty entry or one with a key in the set is dropped.
                    if (measured[0] == 0 || ignoredCaches.contains(app.getPackageName() + "#" + cacheItem.getDbKey())) {
                        iterator.remove();
                    }
                }
                // An app with no entries left is not added, so none of its sizes reach the totals.
                if (!app.getSubItems().isEmpty()) {
                    add(dataSource.getCacheItems(), app, CleanScanFileSizeEvent.CacheSize);
                }
            }
        }
    }

    private void scanResidue(List<String> roots) {
        HashSet<String> ignored = dataSource.getIgnoredResiduePackages();
        ResidueScanner scanner = ResidueScanner.getInstance(appContext);
        for (String root : roots) {
            // The ignored package set is handed to findResidue; the results are not filtered again
            // here.
            for (ResidueBean residue : scanner.findResidue(new File(root), ignored)) {
                CleanEventManager.getInstance().postScanPath(CleanScanPathEvent.Residue, residue.getPath());
                if (residue.getAppName() == null) {
                    // A residue with no app name shows its package name instead.
                    residue.setAppName(residue.getPackageName());
                }
                long[] measured = measure(residue.getPathSet());
                residue.setSize(measured[0]);
                residue.setFolderCount((int) measured[1]);
                residue.setFileCount((int) measured[2]);
                add(dataSource.getResidueItems(), residue, CleanScanFileSizeEvent.ResidueFileSize);
            }
        }
    }

    private void scanAdFolders(List<String> roots) {
        HashSet<String> ignored = dataSource.getIgnoredAdPaths();
        ResidueFileFinder finder = ResidueFileFinder.getInstance(appContext);
        for (String root : roots) {
            // Ignored ad paths go to findExisting the same way; each result is measured and added
            // as it is found.
            for (CleanAdBean ad : finder.findExisting(root, ignored)) {
                CleanEventManager.getInstance().postScanPath(CleanScanPathEvent.Ad, ad.getPath());
                long[] measured = measure(ad.getPathSet());
                ad.setSize(measured[0]);
                ad.setFolderCount((int) measured[1]);
                ad.setFileCount((int) measured[2]);
                add(dataSource.getAdItems(), ad, CleanScanFileSizeEvent.AdSize);
            }
        }
    }

    /**
     * Temp files (.tmp, .temp), APKs and big files, anywhere on the storage.
     */
    private void walk(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Tested before each entry, so a stop takes effect within one file or folder, and the
            // nested calls return one by one.
            if (dataSource.isSuspended()) {
                return;
            }
            // Folders are entered without being posted; only files are reported as scan paths.
            if (file.isDirectory()) {
                walk(file);
                continue;
            }
            CleanEventManager.getInstance().postScanPath(CleanScanPathEvent.SDCard, file.getPath());
            String name = file.getName().toLowerCase(Locale.US);
            // The name is lowercased with Locale.US, so "A.APK" matches on any device language;
            // the first match wins, so a large .apk or .tmp file is never a big file.
            if (name.endsWith(".apk")) {
                add(dataSource.getSystemItems(), new FileBean(GroupType.APK, file), CleanScanFileSizeEvent.APKFileSize);
            } else if (name.endsWith(".tmp") || name.endsWith(".temp")) {
                add(dataSource.getAppItems(), new FileBean(GroupType.TEMP, file), CleanScanFileSizeEvent.TempFileSize);
            } else if (FileStatUtils.isBigFile(file.length())) {
                add(dataSource.getFileItems(), new FileBean(GroupType.BIG_FILE, file), CleanScanFileSizeEvent.BigFileSize);
            }
        }
    }

    private <T extends CommonItem> void add(List<T> items, T item, CleanScanFileSizeEvent event) {
        // The default check is set before the sizes are taken, so the checked total matches what
        // the list shows.
        CleanDataSource.applyDefaultState(item);
        items.add(item);
        CleanEventManager events = CleanEventManager.getInstance();
        events.addScanFileSize(event, item.getSize());
        // The checked event is picked by the scan event's ordinal, so the two enums must list
        // their sizes in the same order.
        events.addCheckedFileSize(CleanCheckedFileSizeEvent.values()[event.ordinal()],
                CleanDataSource.getCheckedSize(item));
    }

    /**
     * Bytes, folders and files at the given paths, the folders themselves counted.
     */
    static long[] measure(Collection<String> paths) {
        // Index 0 holds bytes, 1 folders and 2 files; a folder with files of 10 and 30 bytes and
        // an empty subfolder gives {40, 2, 2}.
        long[] result = new long[3];
        for (String path : paths) {
            measure(new File(path), result);
        }
        return result;
    }

    private static void measure(File file, long[] result) {
        if (file.isDirectory()) {
            result[1]++;
            // listFiles returns null for an unreadable folder; the folder is still counted but
            // adds nothing else.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    measure(child, result);
                }
            }
        } else if (file.exists()) {
            // Only a path that exists and is not a folder adds bytes and a file; a missing path
            // adds nothing.
            result[0] += file.length();
            result[2]++;
        }
    }

    private void waitForResidueRules() {
        long end = System.currentTimeMillis() + RULES_WAIT_MILLIS;
        // Polls every 20 ms until the rules are marked done or the time is up, which is at most
        // about 150 polls for 3000 ms.
        while (!CleanDBDataInitDoneEvent.RESIDUE.isDone() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // On interrupt the wait ends at once and the scan goes on; the thread's interrupt
                // flag is left cleared.
                return;
            }
        }
    }
}
