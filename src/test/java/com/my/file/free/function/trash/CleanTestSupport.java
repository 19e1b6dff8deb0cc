package com.my.file.free.function.trash;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.my.file.free.TheApplication;
import com.my.file.free.function.applock.LockTestSupport;
import com.my.file.free.function.scanframe.clean.event.CleanStateEvent;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import unnamed.ABConfigManager;
import unnamed.AppComponents;
import unnamed.CacheDataProvider;
import unnamed.CleanDataProvider;
import unnamed.CleanEventManager;
import unnamed.CleanManager;
import unnamed.EncryptedPathStore;
import unnamed.PreferenceCache;
import unnamed.ResidueCacheManager;
import unnamed.ResidueChecker;
import unnamed.ResidueDataProvider;
import unnamed.ResidueFileFinder;
import unnamed.ResidueGroupLoader;
import unnamed.ResidueLoader;
import unnamed.ResidueScanner;
import unnamed.WifiStateHelper;

/**
 * Steps the clean tests share: a fresh process state (the scan engine and its rule loaders are
 * singletons), files on the shared storage, and running the clock until background work is done.
 */
final class CleanTestSupport {

    private CleanTestSupport() {
    }

    static void freshProcess() throws Exception {
        LockTestSupport.resetProcessState(PreferenceCache.class, CleanManager.class, CleanDataProvider.class,
                CleanEventManager.class, ResidueScanner.class, ResidueFileFinder.class, ResidueCacheManager.class,
                EncryptedPathStore.class, ResidueLoader.class, ResidueGroupLoader.class, ResidueChecker.class,
                CacheDataProvider.class, ResidueDataProvider.class, AppComponents.class, ABConfigManager.class,
                WifiStateHelper.class);
        background();
        CleanStateEvent.cleanAllData();
        TheApplication.isScanning = false;
        TheApplication.isCleaning = false;
    }

    static void forgetCloudSettings() throws Exception {
        LockTestSupport.setStatic(ABConfigManager.class, "instance", null);
    }

    /** No screen of the app is in front: the tips only show then. */
    static void background() {
        TheApplication.onActivityPaused();
    }

    static File storage(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    static File write(String path, int bytes) throws Exception {
        File file = storage(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    /** A file of the given length that takes no room on the disk. */
    static File sparse(String path, long length) throws Exception {
        File file = storage(path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(length);
        }
        return file;
    }

    static void run(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the background work has made the condition true (20 s). */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.call()) {
            throw new AssertionError("timed out");
        }
    }
}
