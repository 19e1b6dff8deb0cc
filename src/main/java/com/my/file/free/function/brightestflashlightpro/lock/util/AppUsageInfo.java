/*
 * Holds one package name and its last use time in milliseconds, as AppUsageHelper builds it.
 */
package com.my.file.free.function.brightestflashlightpro.lock.util;

/**
 * One recently used app.
 */
public class AppUsageInfo {
    public final String packageName;
    public final long lastTimeUsed;

    public AppUsageInfo(String packageName, long lastTimeUsed) {
        this.packageName = packageName;
        this.lastTimeUsed = lastTimeUsed;
    }
}
