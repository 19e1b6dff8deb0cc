package com.my.file.free.function.filebrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * The browser opened to pick where the files in FileClipboard go: the storage picker shows at
 * once, its OK pastes, and closing it closes the screen.
 */
public class FileBrowserActivity extends BrowserActivity {

    public static void start(Context context, String path) {
        Intent intent = new Intent(context, FileBrowserActivity.class);
        intent.putExtra("from_category", true);
        if (!TextUtils.isEmpty(path)) {
            intent.putExtra("param_path", path);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
