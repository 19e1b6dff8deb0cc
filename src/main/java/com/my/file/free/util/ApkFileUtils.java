package com.my.file.free.util;

import android.app.Activity;
import android.content.Context;

import com.my.file.free.ui.dialog.InstallDialog;

import java.io.File;

/**
 * Apk files: told by their extension, offered for install in the install dialog.
 */
public class ApkFileUtils {

    public static boolean isApkFile(File file) {
        return file != null && file.getName().toLowerCase().endsWith(".apk");
    }

    public static void showMessageDialog(Context activity, String apkPath) {
        new InstallDialog((Activity) activity, apkPath).show();
    }
}
