package com.my.file.free.function.brightestflashlightpro.lock.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * The device's RAM use in MB, read from ActivityManager when made and on update().
 */
public class MemoryMonitor {
    private long totalMb;
    private long availableMb;

    public MemoryMonitor(Context context) {
        update(context);
    }

    public void update(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        if (am != null) {
            am.getMemoryInfo(info);
        }
        totalMb = info.totalMem / (1024 * 1024);
        availableMb = info.availMem / (1024 * 1024);
    }

    public int getTotalMemory() {
        // Never 0, so callers can divide by it.
        return (int) Math.max(1, totalMb);
    }

    public int getUsedMemory() {
        return (int) Math.max(0, totalMb - availableMb);
    }

    public int getUsedPercent() {
        return (int) (getUsedMemory() * 100L / getTotalMemory());
    }
}
