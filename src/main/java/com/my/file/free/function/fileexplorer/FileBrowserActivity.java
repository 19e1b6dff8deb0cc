package com.my.file.free.function.fileexplorer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.my.file.free.function.filebrowser.BrowserActivity;

import java.io.File;

/**
 * The browser opened on given places under a title: one file (its folder, with the file marked)
 * or several paths shown as the roots.
 */
public class FileBrowserActivity extends BrowserActivity {

    public static void startWithFile(Context context, String title, String path) {
        Intent intent = new Intent(context, FileBrowserActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra("param_path", path);
        intent.putExtra("TARGET", new File(path).isFile());
        start(context, intent);
    }

    public static void startWithPaths(Context context, String title, String[] paths) {
        Intent intent = new Intent(context, FileBrowserActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra("param_paths", paths);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
