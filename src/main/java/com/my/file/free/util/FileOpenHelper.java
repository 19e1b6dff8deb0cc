/*
 * Builds an ACTION_VIEW intent for a file path with a MIME type, taken from the extension or from
 * the file's kind, and starts it. The result is false only when no activity matches.
 */
package com.my.file.free.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.my.file.free.function.scanframe.bean.common.FileType;

import java.io.File;

import unnamed.FileNameUtils;

/**
 * Opens a file in another app by its type; false when no app takes it.
 */
public class FileOpenHelper {

    /** With the file's own MIME type, else the one of its kind. */
    public static boolean openFile(Context context, FileType type, String path) {
        // The extension is lowercased for the lookup, so PHOTO.JPG and photo.jpg get the same
        // type. An unknown extension gives no type, and the kind's type is used.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileNameUtils.getExtension(path).toLowerCase());
        return open(context, TextUtils.isEmpty(mime) ? getCategoryMime(type) : mime, path);
    }

    public static boolean openWithType(Context context, FileType type, String path) {
        return openFile(context, type, path);
    }

    /** As the kind the user picked, whatever the file's extension. */
    public static boolean openByCategory(Context context, FileType type, String path) {
        return open(context, getCategoryMime(type), path);
    }

    private static String getCategoryMime(FileType type) {
        switch (type) {
            case IMAGE:
                return "image/*";
            case VIDEO:
                return "video/*";
            case MUSIC:
                return "audio/*";
            case DOCUMENT:
                return "text/plain";
            case APK:
                return "application/vnd.android.package-archive";
            case COMPRESSION:
                return "application/zip";
            default:
                return "*/*";
        }
    }

    private static boolean open(Context context, String mime, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), mime);
        // Lets a context that is not an activity start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
