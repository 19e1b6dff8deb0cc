/*
 * Deletes the contents of the app's storage directories, as a fallback for wiping app data.
 * clearPaths empties the internal cache, the external cache (only when storage is mounted), the
 * databases, shared preferences and files directories, then any extra paths given. Every clear
 * method hands its directory to deleteContents, which removes only the directory's direct children
 * and leaves the directory itself in place.
 */
package com.my.file.free.home.gdpr;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class CacheCleaner {
    private Context context;
    public CacheCleaner(Context context) {
        this.context = context;
    }

    public void clearPaths(String... paths) {
        clearAppCache();
        clearExternalCache();
        clearDatabases();
        clearPrefs();
        clearFilesDir();
        // A call with no varargs passes an empty array, so the loop simply runs zero times; the
        // null check covers an explicit null array.
        if (null != paths) {
            for (String path : paths) {
                clearPath(path);
            }
        }
    }

    public void clearAppCache() {
        deleteContents(context.getCacheDir());
    }

    public void clearPrefs() {
        deleteContents(new File("/data/data/" + context.getPackageName()+ "/shared_prefs"));
    }

    public void clearDatabases() {
        deleteContents(new File("/data/data/" + context.getPackageName()
                + "/databases"));
    }

    public void clearFilesDir() {
        deleteContents(context.getFilesDir());
    }

    public void clearPath(String path) {
        deleteContents(new File(path));
    }

    public void clearExternalCache() {
        // The external cache is touched only when the storage state equals MEDIA_MOUNTED; in any
        // other state it is skipped.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    /**
     * Missing, null or non-directory targets are ignored, so callers may pass paths that do not
     * exist.
     */
    private static void deleteContents(File parentDir) {
        if (null == parentDir ||
                !parentDir.exists() ||
                !parentDir.isDirectory()) {
            return;
        }
        // Only direct children are passed to File.delete, and its boolean result is ignored.
        for (File file : parentDir.listFiles()) {
            file.delete();
        }
    }
}
