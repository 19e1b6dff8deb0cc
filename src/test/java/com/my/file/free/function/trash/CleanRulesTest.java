/*
 * Exercises the junk-clean engine through its singletons: each test starts from a reset process
 * state, then fills CleanManager's lists and the static size counters by hand or by a real scan of
 * files written to shared storage. It then runs a scan, a TrashCleanTask, the low-space monitor or
 * the network probe, and waits by polling the main looper until the end state shows. Sizes are
 * checked as both the scanned and the checked counter, because a clean or an ignore is expected to
 * lower both. Inputs for the monitor and the probe go in through PreferenceCache keys before they
 * start.
 */
package com.my.file.free.function.trash;

import static com.my.file.free.function.trash.CleanTestSupport.await;
import static com.my.file.free.function.trash.CleanTestSupport.freshProcess;
import static com.my.file.free.function.trash.CleanTestSupport.run;
import static com.my.file.free.function.trash.CleanTestSupport.sparse;
import static com.my.file.free.function.trash.CleanTestSupport.storage;
import static com.my.file.free.function.trash.CleanTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import com.my.file.free.commomview.GroupSelectBox.SelectState;
import com.my.file.free.function.scanframe.bean.common.itemcommon.CommonItem;
import com.my.file.free.function.scanframe.bean.common.itemcommon.GroupType;
import com.my.file.free.function.scanframe.bean.filebean.FileBean;
import com.my.file.free.function.scanframe.clean.event.CleanCheckedFileSizeEvent;
import com.my.file.free.function.scanframe.clean.event.CleanScanDoneEvent;
import com.my.file.free.function.scanframe.clean.event.CleanScanFileSizeEvent;
import com.my.file.free.function.scanframe.clean.event.CleanStateEvent;
import com.my.file.free.function.tip.activity.MemmoryLossActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.AppCacheItem;
import unnamed.CacheItem;
import unnamed.CleanCacheItem;
import unnamed.CleanEventManager;
import unnamed.CleanGroup;
import unnamed.CleanManager;
import unnamed.CleanTaskCallbacks;
import unnamed.IgnoreBean;
import unnamed.IgnoreCacheAppBean;
import unnamed.LossSpaceMonitor;
import unnamed.NetworkCheckTask;
import unnamed.PreferenceCache;
import unnamed.SwitchValues;
import unnamed.TrashCleanTask;

/**
 * The rules the clean jobs rest on: selection, the end of a scan, what the storage walk takes,
 * what a clean deletes, the ignore list across runs, the low-space threshold, the probe's codes.
 */
@RunWith(RobolectricTestRunner.class)
public class CleanRulesTest {

    @Before
    public void setUp() throws Exception {
        // Resets the engine singletons, the scan state and the scanning and cleaning flags, and
        // puts the app in the background, so a scan, list or tip left by an earlier test cannot
        // carry into this one.
        freshProcess();
    }

    /** The cloud settings a test set stay behind for no later test. */
    @After
    public void tearDown() throws Exception {
        CleanTestSupport.forgetCloudSettings();
    }

    /**
     * Builds an app cache entry with one CacheItem per given size and path ids cache0, cache1 and
     * so on; app("p", 10, 20) gives two sub-items whose sizes add up to the 30 the selection test
     * checks.
     */
    private static AppCacheItem app(String packageName, long... sizes) {
        AppCacheItem app = new AppCacheItem();
        app.setPackageName(packageName);
        for (int i = 0; i < sizes.length; i++) {
            CacheItem cache = new CacheItem();
            cache.setPathId("cache" + i);
            cache.setTitle("Cache " + i);
            cache.setSize(sizes[i]);
            app.addCacheItem(cache);
        }
        return app;
    }

    @Test
    public void selectionFollowsTheSubItems() {
        AppCacheItem app = app("com.example.a", 10, 20);
        FileBean other = new FileBean(GroupType.TEMP, new File("/x.tmp"));
        other.setSelectState(SelectState.ALL_SELECTED);
        CleanGroup group = new CleanGroup(new ArrayList<>(Arrays.asList(app, other)), GroupType.APP_CACHE, "g",
                SelectState.NONE_SELECTED, 0);
        ((CacheItem) app.getSubItems().get(0)).setChecked(false);
        // With the first of two entries unchecked, selectAll is expected to leave the app only
        // partly selected, and the group, which holds that app beside a fully selected file,
        // partly selected as well.
        group.selectAll();
        assertEquals(SelectState.MULT_SELECTED, app.getSelectState());
        assertEquals(SelectState.MULT_SELECTED, group.getSelectState());
        ((CacheItem) app.getSubItems().get(1)).setChecked(false);
        // Once both entries are unchecked, selectAll leaves the app with nothing selected: the
        // app's state follows its entries, not the request made on the group.
        group.selectAll();
        assertEquals(SelectState.NONE_SELECTED, app.getSelectState());
        // The sub-items' sizes make the item's size.
        assertEquals(30, app.getSize());
    }

    @Test
    public void theScanFinishesWhenEveryPartIsDone() {
        CleanEventManager events = CleanEventManager.getInstance();
        events.cleanAllData();
        // The scan must count as finished only after all five parts (system cache, app cache,
        // residue, ads and SD card) have posted done; after four of them the state is still
        // SCAN_ING.
        events.onScanStart();
        events.postSysCacheScanDone();
        events.postAppCacheScanDone();
        events.postResidueScanDone();
        events.postAdScanDone();
        assertEquals(CleanStateEvent.SCAN_ING, events.getState());
        // The fifth part sets both the app memory done flag and the finished state.
        events.postSdCardScanDone();
        assertTrue(CleanScanDoneEvent.AppMemoryScanDoneEvent.isDone());
        assertEquals(CleanStateEvent.SCAN_FINISH, events.getState());
    }

    @Test
    public void theWalkTakesTempApkAndBigFilesOnly() throws Exception {
        // Five files: a temp file three folders deep with an upper-case .TEMP name, an apk, one
        // file a byte under 50 MB, one exactly 50 MB, and a plain text file; the walk must take
        // the first three kinds and skip the 50 MB - 1 file and the text file, so the big-file
        // bound is inclusive.
        write("a/b/c/LOG.TEMP", 10);
        write("x.apk", 20);
        // Sparse files give the two large files their length without writing 50 MB each; only the
        // length matters to the walk.
        sparse("just-under.bin", 50L * 1024 * 1024 - 1);
        sparse("big.bin", 50L * 1024 * 1024);
        write("notes.txt", 30);
        final CleanManager manager = CleanManager.getInstance(RuntimeEnvironment.getApplication());
        manager.startScan();
        await(() -> CleanEventManager.getInstance().getState() == CleanStateEvent.SCAN_FINISH);
        // Temp files are expected in getAppItems, apks in getSystemItems and big files in
        // getFileItems, one hit each.
        assertEquals(1, manager.getAppItems().size());
        assertEquals("LOG.TEMP", manager.getAppItems().get(0).getName());
        assertEquals(1, manager.getSystemItems().size());
        assertEquals(1, manager.getFileItems().size());
        assertEquals("big.bin", manager.getFileItems().get(0).getName());
        // The progress must reach exactly 1 once the scan ends.
        assertEquals(1f, manager.getProgress(), 0f);
        // The checked junk total is 10 + 20 = 30: the temp file and the apk count, the 50 MB file
        // is listed but not counted here.
        assertEquals(30, CleanCheckedFileSizeEvent.getJunkFileAllSize(true));
    }

    @Test
    public void cleanDeletesOnlyWhatIsChecked() throws Exception {
        // Two real folders of one app, each holding a file, become the paths of the app's two
        // cache entries.
        File keptFolder = storage("Android/data/com.example.a/files");
        File goneFolder = storage("Android/data/com.example.a/cache");
        write("Android/data/com.example.a/files/f", 5);
        write("Android/data/com.example.a/cache/c", 7);
        File unchecked = write("keep.tmp", 3);
        final CleanManager manager = CleanManager.getInstance(RuntimeEnvironment.getApplication());
        AppCacheItem app = app("com.example.a", 5, 7);
        ((CacheItem) app.getSubItems().get(0)).setPath(keptFolder.getPath());
        ((CacheItem) app.getSubItems().get(0)).setChecked(false);
        ((CacheItem) app.getSubItems().get(1)).setPath(goneFolder.getPath());
        // With the first entry unchecked, selectAll leaves only the 7-byte cache folder selected.
        app.selectAll();
        manager.getCacheItems().add(app);
        FileBean temp = new FileBean(GroupType.TEMP, unchecked);
        temp.setSelectState(SelectState.NONE_SELECTED);
        manager.getAppItems().add(temp);
        // No scan ran, so the counters are seeded by hand: 12 scanned (5 + 7) and 7 checked.
        CleanScanFileSizeEvent.CacheSize.setSize(12);
        CleanCheckedFileSizeEvent.CacheSize.setSize(7);
        final boolean[] finished = new boolean[1];
        // The clean runs off the main thread; only onScanFinish is filled in, the other callbacks
        // being empty in Listener.
        new TrashCleanTask(new Listener() {
            @Override
            public void onScanFinish() {
                finished[0] = true;
            }
        }).start();
        await(() -> finished[0]);
        // Deletion must follow the check state alone: the checked folder goes, while the unchecked
        // folder and the unselected temp file stay.
        assertFalse(goneFolder.exists());
        assertTrue(keptFolder.exists());
        assertTrue(unchecked.exists());
        // Both counters drop by the 7 cleaned bytes: 12 - 7 = 5 scanned and 7 - 7 = 0 checked.
        assertEquals(5, CleanScanFileSizeEvent.CacheSize.getSize());
        assertEquals(0, CleanCheckedFileSizeEvent.CacheSize.getSize());
        // The cleaned entry left its app; the app and the unchecked file stay listed.
        assertEquals(1, app.getSubItems().size());
        assertEquals(Arrays.asList(app), manager.getCacheItems());
        assertEquals(1, manager.getAppItems().size());
    }

    @Test
    public void systemCacheComesFromTheSystemAndIsCleanedAsOne() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        StorageStats stats = new StorageStats();
        // The shadow StorageStatsManager reports 4096 cache bytes for this app's package; the scan
        // must take the system cache figure from there.
        stats.cacheBytes = 4096;
        shadowOf(context.getSystemService(StorageStatsManager.class)).addStorageStats(StorageManager.UUID_DEFAULT,
                context.getPackageName(), Process.myUserHandle(), stats);
        // Another app's cache folder, beside this app's own folder as in Android/data.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Two levels up from this app's external cache dir is the folder holding every app's
        // folder, so the other app's cache file sits beside this app's own folder; the clean must
        // remove it.
        final File otherCache = new File(context.getExternalCacheDir().getParentFile().getParentFile(),
                "com.example.other/cache/c");
        otherCache.getParentFile().mkdirs();
        assertTrue(otherCache.createNewFile());
        final CleanManager manager = CleanManager.getInstance(context);
        manager.startScan();
        await(() -> CleanEventManager.getInstance().getState() == CleanStateEvent.SCAN_FINISH);
        // The system cache is expected as the first cache item: a group whose size and first
        // sub-item come from the stats for this package, checked from the start, since the checked
        // counter equals its 4096 bytes.
        CleanCacheItem systemCache = manager.getCacheItems().get(0);
        assertTrue(systemCache.isCacheGroup());
        assertEquals(4096, systemCache.getSize());
        assertEquals(context.getPackageName(), ((unnamed.AppCacheSubItem) systemCache.getSubItems().get(0)).getPackageName());
        assertEquals(4096, CleanCheckedFileSizeEvent.CacheSize.getSize());
        final boolean[] finished = new boolean[1];
        new TrashCleanTask(new Listener() {
            @Override
            public void onScanFinish() {
                finished[0] = true;
            }
        }).start();
        // The wait covers both the end callback and the removal of the other app's file.
        await(() -> finished[0] && !otherCache.exists());
        // Cleaning the group as one removes it from the list and takes the scanned counter to 0.
        assertTrue(manager.getCacheItems().isEmpty());
        assertEquals(0, CleanScanFileSizeEvent.CacheSize.getSize());
    }

    @Test
    public void anIgnoredAppStaysIgnoredInTheNextRun() throws Exception {
        CleanManager manager = CleanManager.getInstance(RuntimeEnvironment.getApplication());
        AppCacheItem app = app("com.example.game", 100);
        manager.getCacheItems().add(app);
        CleanScanFileSizeEvent.CacheSize.setSize(100);
        CleanCheckedFileSizeEvent.CacheSize.setSize(100);
        // Ignoring the app takes its 100 bytes off both counters at once.
        manager.addIgnoreApp(app);
        assertEquals(0, CleanScanFileSizeEvent.CacheSize.getSize());
        assertEquals(0, CleanCheckedFileSizeEvent.CacheSize.getSize());
        // After clearIgnoreState the ignored app is gone from the cache list.
        manager.clearIgnoreState();
        assertTrue(manager.getCacheItems().isEmpty());

        // The reset drops the in-memory singletons, so the ignore entry found afterwards must come
        // from storage that outlives them.
        freshProcess();
        manager = CleanManager.getInstance(RuntimeEnvironment.getApplication());
        java.util.List<IgnoreBean> ignored = manager.getIgnoreApps();
        assertEquals(1, ignored.size());
        assertEquals("com.example.game", ((IgnoreCacheAppBean) ignored.get(0)).getPackageName());
    }

    @Test
    public void ignoringOneCacheEntryKeepsTheOthers() {
        CleanManager manager = CleanManager.getInstance(RuntimeEnvironment.getApplication());
        AppCacheItem app = app("com.example.b", 4, 6);
        manager.getCacheItems().add(app);
        CleanScanFileSizeEvent.CacheSize.setSize(10);
        CacheItem first = (CacheItem) app.getSubItems().get(0);
        // Ignoring only the 4-byte first entry keeps the app with its 6-byte second one, so the
        // scanned counter falls from 10 to 6.
        manager.addIgnoreCache(app, first);
        manager.clearIgnoreState();
        assertEquals(1, app.getSubItems().size());
        assertEquals(Arrays.asList(app), manager.getCacheItems());
        assertEquals(6, CleanScanFileSizeEvent.CacheSize.getSize());
        // The stored ignore path is the entry's path id, cache0.
        assertEquals("cache0", ((unnamed.IgnoreCachePathBean) manager.getIgnoreCaches().get(0)).getPath());
    }

    @Test
    public void lowSpaceTipOnlyPastTheThresholdAndInTheBackground() throws Exception {
        PreferenceCache prefs = PreferenceCache.getInstance(RuntimeEnvironment.getApplication());
        // Current free space on both storages; the baseline below is set relative to it, so the
        // loss the monitor sees is known.
        long free = com.my.file.free.util.MediaPathUtil.getInternalStorage().freeSize
                + com.my.file.free.util.MediaPathUtil.getExternalStorage(RuntimeEnvironment.getApplication()).freeSize;
        // The switch, last-shown time, show-once flag and de_value stay fixed across both checks;
        // only the baseline size changes.
        prefs.putInt("key_loss_space_switch", SwitchValues.on);
        prefs.putLong("key_loss_space_data", System.currentTimeMillis());
        prefs.putBoolean("key_loss_space_show_one", true);
        prefs.putLong("key_loss_space_de_value", 0);
        // A baseline 200 MB above free space means 200 MB lost, which must not yet bring up the
        // tip.
        prefs.putLong("key_loss_space_size", free + 200L * 1024 * 1024);
        LossSpaceMonitor.getInstance().start();
        run(100);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Another 150 MB gone: 350 MB since the baseline.
        prefs.putLong("key_loss_space_size", free + 150L * 1024 * 1024);
        // Five minutes of clock let the monitor check again; this time it must open
        // MemmoryLossActivity, with the app in the background since setUp.
        run(5 * 60 * 1000);
        Intent tip = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MemmoryLossActivity.class.getName(), tip.getComponent().getClassName());
        // disableMonitor ends the monitoring started above before the test returns.
        LossSpaceMonitor.getInstance().disableMonitor();
    }

    @Test
    public void probeCodes() throws Exception {
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/empty", exchange -> {
            // A length of -1 sends the 200 with no body at all.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.createContext("/portal", exchange -> {
            byte[] page = "<html>sign in</html>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            assertEquals(1, probe(base + "/empty"));
            // An empty 200 must give code 1 and a 200 with an HTML page code 2.
            assertEquals(2, probe(base + "/portal"));
        } finally {
            // Runs even when an assertion fails, so the server's port is released.
            server.stop(0);
        }
    }

    /**
     * Points the probe at the URL through key_wifi_probe_url, runs NetworkCheckTask on the thread
     * pool and polls until the callback stores a code; 0 marks no answer yet, so a task reporting
     * 0 would make the await time out.
     */
    private static int probe(String url) throws Exception {
        PreferenceCache.getInstance(RuntimeEnvironment.getApplication()).putString("key_wifi_probe_url", url);
        final int[] result = {0};
        NetworkCheckTask.create(code -> result[0] = code).executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        await(() -> result[0] != 0);
        return result[0];
    }

    /** A clean task listener that only marks the end. */
    private abstract static class Listener implements CleanTaskCallbacks.Listener {
        /**
         * Every callback here is empty, leaving onScanFinish for the tests' anonymous subclasses
         * to fill in.
         */
        @Override
        public void onScanStart() {
        }

        @Override
        public void onProgress(float percent) {
        }

        @Override
        public void onCountChanged(int processedApps) {
        }

        @Override
        public void onStateChanged(int state) {
        }

        @Override
        public void onScanCancelled() {
        }

        @Override
        public void onScanReset() {
        }
    }
}
