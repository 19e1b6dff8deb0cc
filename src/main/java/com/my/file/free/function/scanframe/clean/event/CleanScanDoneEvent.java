package com.my.file.free.function.scanframe.clean.event;

import com.my.file.free.function.scanframe.bean.common.itemcommon.GroupType;

/**
 * One value per part of the junk scan, set done when that part has finished.
 */
public enum CleanScanDoneEvent {
    SDCardScanDoneEvent,
    ResidueScanDoneEvent,
    SysCacheScanDoneEvent,
    AppCacheScanDoneEvent,
    AdScanDoneEvent,
    AppMemoryScanDoneEvent;

    private volatile boolean done;

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public static boolean isAllDone() {
        for (CleanScanDoneEvent event : values()) {
            if (!event.done) {
                return false;
            }
        }
        return true;
    }

    public static void cleanAllDone() {
        for (CleanScanDoneEvent event : values()) {
            event.done = false;
        }
    }

    /**
     * Whether the part of the scan that fills a group has finished: temp files, APKs and big files
     * come from the storage scan.
     */
    public static boolean isDone(GroupType type) {
        switch (type) {
            case APP_CACHE:
                return AppCacheScanDoneEvent.done;
            case SYS_CACHE:
                return SysCacheScanDoneEvent.done;
            case RESIDUE:
                return ResidueScanDoneEvent.done;
            case AD:
                return AdScanDoneEvent.done;
            case MEMORY:
                return AppMemoryScanDoneEvent.done;
            default:
                return SDCardScanDoneEvent.done;
        }
    }
}
