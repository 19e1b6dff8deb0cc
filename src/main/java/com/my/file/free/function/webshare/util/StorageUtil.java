/*
 * Lists the mounted storage volumes and measures their total and free bytes. Volume paths come
 * from StorageManager by reflection on API 14 and later, and from the primary external storage
 * before that. The space methods pick the StatFs getters that the running API level offers.
 */
package com.my.file.free.function.webshare.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StorageUtil {

    /**
     * Returns null, not an empty array, when no mounted volume is found, so callers must check for
     * null.
     */
    public static String[] getStoragePaths(Context context) {
        String[] storages = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            storages = getVolumePaths(context);
        } else {
            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())) {
                storages = new String[] { Environment
                        .getExternalStorageDirectory().getAbsolutePath() };
            }
        }
        return storages;
    }

    private static String[] getVolumePaths(Context context) {
        List<String> paths = new ArrayList<String>();
        StorageManager storageManager = (StorageManager) context
                .getSystemService(Context.STORAGE_SERVICE);
        try {
            // getVolumePaths and getVolumeState are not public StorageManager methods, so they are
            // looked up by reflection; any failure leaves the list empty and the result null.
            Method mMethodGetPaths = storageManager.getClass().getMethod(
                    "getVolumePaths");
            Method mMethodGetState = storageManager.getClass().getMethod(
                    "getVolumeState", String.class);
            String[] paths2 = (String[]) mMethodGetPaths.invoke(storageManager);
            for (String path : paths2) {
                String state = (String) mMethodGetState.invoke(storageManager,
                        path);
                // Only volumes whose state is mounted are listed, so a card that is unmounted or
                // removed is left out.
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    paths.add(path);
                }
            }
        } catch (Exception e) {
            // ignore
        }
        // The list is converted to an array only when at least one volume was found.
        String[] storages = paths.size() > 0 ? new String[paths.size()] : null;
        if (storages != null) {
            paths.toArray(storages);
        }
        return storages;
    }
    
    @SuppressWarnings("deprecation")
    private static long getFreeSpaceLegacy(String path) {
        long size = 0;
        File mStatsPath = new File(path);
        StatFs stat = new StatFs(mStatsPath.getPath());
        // The int results are stored in long variables, so the product is computed as a long. For
        // example, 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes, which is beyond the
        // int range, without overflow.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();        
        size = availableBlocks * blockSize;        
        return size;
    }

    @SuppressWarnings("deprecation")
    private static long getTotalSpaceLegacy(String path) {
        long size = 0;
        File mStatsPath = new File(path);
        StatFs stat = new StatFs(mStatsPath.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        size = totalBlocks * blockSize;
        return size;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static long getFreeSpaceApi18(String path) {
        long size = 0;
        File mStatsPath = new File(path);
        StatFs stat = new StatFs(mStatsPath.getPath());
        // The Long getters exist only from API 18 on, hence the annotation and the SDK check in
        // the callers.
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        size = availableBlocks * blockSize;
        return size;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static long getTotalSpaceApi18(String path) {
        long size = 0;
        File mStatsPath = new File(path);
        StatFs stat = new StatFs(mStatsPath.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        size = totalBlocks * blockSize;
        return size;
    }
    
    public static long getTotalSpace(String path) {
        // Devices below API 18 lack the long StatFs getters, so they take the int-based path.
        if (Build.VERSION.SDK_INT < 18) {
            return getTotalSpaceLegacy(path);
        } else {
            return getTotalSpaceApi18(path);
        }
    }

    public static long getFreeSpace(String path) {
        if (Build.VERSION.SDK_INT < 18) {
            return getFreeSpaceLegacy(path);
        } else {
            return getFreeSpaceApi18(path);
        }
    }

}
