/*
 * Fixed external-storage paths used across the app, built once from the external storage root when
 * the interface is first loaded. appDir and appDataDir both name the same myFile folder, so the
 * cache, backup and log paths all sit under it.
 */
package com.my.file.free;

import android.os.Environment;

import java.io.File;

public interface FilePaths {
    String storageRoot = Environment.getExternalStorageDirectory().getPath();
    String appDir = storageRoot + File.separator + "myFile";
    String thumbsDir = appDir + File.separator + "thumbs";

    String appDataDir = storageRoot + File.separator + "myFile";
    String cacheDir = appDataDir + "/cache";


    /**
     * Ends with a separator, unlike cacheDir, so file names can be appended directly.
     */
    String backupDir = appDataDir + "/backup/";
    String defaultBackupDir = backupDir;

    String logDir = appDir + "/log/";

    String wallpaperDir=Environment.getExternalStorageDirectory()+ "/com.my.file.free/wallpaper";
}
