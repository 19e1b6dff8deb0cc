/*
 * Wraps an installed application's ApplicationInfo, capturing its package name, its display label
 * and its APK file from sourceDir; toString returns the label so list adapters show it.
 */
package com.my.file.free.function.transfer;

import android.content.pm.ApplicationInfo;

import com.my.file.free.TheApplication;

import java.io.File;

/**
 * Entry of an application.
 */
public class AppEntry {

    private ApplicationInfo appInfo;
    private String label;
    private String packageName;
    private boolean system;
    public File apkFile;

    public AppEntry(ApplicationInfo appInfo, boolean system){
        this.appInfo = appInfo;
        this.packageName = appInfo.packageName;
        // The label is resolved once, at construction, through the application's package manager.
        this.label = String.valueOf(appInfo.loadLabel(TheApplication.getAppContext().getPackageManager()));
        apkFile = new File(appInfo.sourceDir);
        this.system = system;
    }

    public String getPackageName(){
        return packageName;
    }

    public String toString(){
        return label;
    }

    public boolean isSystem() {
        return system;
    }

}
