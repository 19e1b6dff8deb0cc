/*
 * Helpers for the web share server: mapping file names to extensions, MIME types and type keys,
 * finding an installed app's APK, and preparing the folder that uploads are saved to.
 */
package com.my.file.free.function.webshare.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.my.file.free.function.transfer.TransferConstants;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.TransferPrefs;
import unnamed.TransferSession;

@SuppressLint("NewApi")
public class FileUtils {

    /**
     * Keys are lowercase extensions without the dot; "unknown" is the fallback that getMimeType
     * uses.
     */
    private static final Map<String, String> mimeTypes = new HashMap<String, String>() {{
        put("unknown", "application/octet-stream");
        put("pdf", "application/pdf");
        put("js", "application/x-javascript");
        put("json", "text/plain");
        put("jpg", "image/jpeg");
        put("jpeg", "image/jpeg");
        put("html", "text/html");
        put("png", "image/png");
        put("gif", "image/gif");
        put("css", "text/css");
        put("apk", "application/vnd.android.package-archive");
        put("mp3", "audio/mpeg");
    }};

    public static String getExtension(String filename) {
        String extension = null;
        // A dot at position 0 is not treated as an extension, so ".nomedia" gives null, while
        // "a.tar.gz" gives "gz".
        int i = filename.lastIndexOf(".");
        if (i > 0) {
            extension = filename.substring(i + 1);
        }
        return extension;
    }

    public static String getApkPath(Context context, String packageName) {
        try {
            // Returns the path of the installed APK, or null when no package has that name.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                return packageInfo.applicationInfo.publicSourceDir;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getMimeType(String filename) {
        String mime = null;
        int i = filename.lastIndexOf(".");
        if (i > 0) {
            // The extension is lowercased with a fixed English locale, so "PHOTO.JPG" maps like
            // "photo.jpg" on every device. A name without a usable dot, or with an extension not
            // in the table, gets application/octet-stream.
            mime = mimeTypes.get(filename.substring(i + 1).toLowerCase(Locale.ENGLISH));
        }
        if (mime == null) {
            mime = mimeTypes.get("unknown");
        }
        return mime;
    }

    public static int getFileType(String filename) {
        return com.my.file.free.util.FileUtils.getDocumentTypeKey(filename);
    }

    public static String getSaveDir(Context context) {
        String path = TransferSession.getInstance().getSavePath();
        // Creates the upload subfolder under the transfer session's save path when it is missing.
        File dir = new File(path, TransferConstants.uploadDirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    public static String getFileName(String filePath) {
        int pos = filePath.lastIndexOf("/");
        // With no "/", lastIndexOf gives -1 and the whole string is returned; a trailing "/" gives
        // an empty name.
        return filePath.substring(pos + 1, filePath.length());
    }

}
