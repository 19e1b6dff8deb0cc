/*
 * Keeps the installed-app store in step with package broadcasts: a newly added package is inserted
 * if absent, a removed one is deleted and a replaced one is updated, all through the
 * InstalledAppDao singleton.
 */
package com.my.file.free.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import unnamed.InstalledAppDao;

public class AppDataUpdateReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Uri uri = intent.getData();
        // For package broadcasts the data URI has the form package:name, so the scheme-specific
        // part is the bare package name; an empty name stops the handling.
        String packageName = uri.getSchemeSpecificPart();
        if (TextUtils.isEmpty(packageName)) {
            return ;
        }
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) { //收到安装广播（新安装程序）
            InstalledAppDao.getInstance().addAppIfAbsent(packageName);
        }

        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) { //收到卸载广播
            InstalledAppDao.getInstance().removeApp(packageName);
        }

        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) { //收到更新完成广播
            InstalledAppDao.getInstance().updateApp(packageName);
        }
    }
}
