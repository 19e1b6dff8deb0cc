package com.my.file.free.function.apkmanager;

import android.content.pm.ApplicationInfo;

/**
 * One row of the app manager: an installed app (user or system) or an APK file.
 */
public class AppChildBean {
    public enum Type {
        USER_APP, SYSTEM_APP, APK_FILE
    }

    public Type type;
    public String title;
    public String label;
    /** The file's type flags, for APK files. */
    public int flag;
    /** The APK file's path; empty for installed apps, which go by packageName. */
    public String fullPath;
    public String parentPath;
    public long fileSize;
    public long appSize;
    public String dateText;
    public boolean selected;
    public String packageName;
    public ApplicationInfo appInfo;
}
