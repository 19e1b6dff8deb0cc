package com.my.file.free.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The storage volumes and their sizes: "internal" is the phone's shared storage, "external" the
 * first other mounted volume (an SD card), zero when there is none.
 */
public class MediaPathUtil {

    /** Sizes of one volume in bytes, under each name the callers read. */
    public static class StorageInfo {
        public final long total, totalSize, totalBytes;
        public final long freeSize, availableSize, freeBytes;
        public final long used;

        StorageInfo(File dir) {
            total = totalSize = totalBytes = dir != null ? dir.getTotalSpace() : 0L;
            freeSize = availableSize = freeBytes = dir != null ? dir.getUsableSpace() : 0L;
            used = total - freeSize;
        }
    }

    public static StorageInfo getInternalStorage() {
        return new StorageInfo(Environment.getExternalStorageDirectory());
    }

    public static StorageInfo getInternalStorageInfo() {
        return getInternalStorage();
    }

    public static StorageInfo getDefaultStorageSize() {
        return getInternalStorage();
    }

    /** The app's own data partition. */
    public static StorageInfo getStorageSize(Context context) {
        return new StorageInfo(context.getFilesDir());
    }

    public static StorageInfo getExternalStorage(Context context) {
        String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
        for (String root : getStorageRoots(context)) {
            if (!root.equals(primary)) {
                return new StorageInfo(new File(root));
            }
        }
        return new StorageInfo(null);
    }

    public static StorageInfo getExternalStorageInfo(Context context) {
        return getExternalStorage(context);
    }

    public static List<String> getStorageRoots(Context context) {
        return ScreenUtils.getStoragePaths(context);
    }

    /** The folders the media scanner is asked to scan: the storage roots. */
    public static Set<String> getMediaPaths(Context context) {
        return new LinkedHashSet<>(getStorageRoots(context));
    }

    /** Free bytes where the path is, or would be once made. */
    public static long getAvailableSpace(String path) {
        File file = new File(path);
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        return file != null ? file.getUsableSpace() : 0L;
    }
}
