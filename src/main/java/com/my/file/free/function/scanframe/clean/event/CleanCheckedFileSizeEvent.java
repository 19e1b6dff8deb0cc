package com.my.file.free.function.scanframe.clean.event;

import com.my.file.free.TheApplication;
import com.my.file.free.function.scanframe.bean.common.itemcommon.GroupType;

import java.util.concurrent.atomic.AtomicLong;

import unnamed.CleanEventManager;

/**
 * Bytes of the checked junk, one value per kind; what a clean would remove.
 */
public enum CleanCheckedFileSizeEvent {
    CacheSize,
    ResidueFileSize,
    TempFileSize,
    APKFileSize,
    BigFileSize,
    AdSize;

    private final AtomicLong size = new AtomicLong();
    private volatile long lastSendTime;

    public static CleanCheckedFileSizeEvent get(GroupType type) {
        CleanScanFileSizeEvent scanEvent = CleanScanFileSizeEvent.get(type);
        return scanEvent == null ? null : values()[scanEvent.ordinal()];
    }

    public long getSize() {
        return size.get();
    }

    public void setSize(long value) {
        size.set(value);
    }

    public void addSize(long value) {
        size.addAndGet(value);
    }

    /**
     * Outside a scan every change is posted; during one, at most every 200 ms.
     */
    public boolean isSendTime() {
        long now = System.currentTimeMillis();
        if (CleanEventManager.getInstance().getState() == CleanStateEvent.SCAN_ING
                && now - lastSendTime < CleanScanFileSizeEvent.SEND_INTERVAL_MILLIS) {
            return false;
        }
        lastSendTime = now;
        return true;
    }

    /**
     * The checked bytes of every kind added up; without the cache when includeCache is false.
     */
    public static long getJunkFileAllSize(boolean includeCache) {
        long total = 0;
        for (CleanCheckedFileSizeEvent event : values()) {
            if (includeCache || event != CacheSize) {
                total += event.getSize();
            }
        }
        return total;
    }

    public static void clearSuspendSize() {
        for (CleanCheckedFileSizeEvent event : values()) {
            event.lastSendTime = System.currentTimeMillis();
            TheApplication.getEventBus().postSticky(event);
        }
    }

    public static void cleanAllSizeData() {
        for (CleanCheckedFileSizeEvent event : values()) {
            event.size.set(0);
            event.lastSendTime = 0;
        }
    }
}
