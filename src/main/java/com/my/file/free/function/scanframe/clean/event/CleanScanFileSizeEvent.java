package com.my.file.free.function.scanframe.clean.event;

import com.my.file.free.TheApplication;
import com.my.file.free.function.scanframe.bean.common.itemcommon.GroupType;

import java.util.concurrent.atomic.AtomicLong;

import unnamed.CleanEventManager;

/**
 * Bytes found by the scan, one value per kind of junk; each value is posted (sticky) as it grows.
 */
public enum CleanScanFileSizeEvent {
    CacheSize,
    ResidueFileSize,
    TempFileSize,
    APKFileSize,
    BigFileSize,
    AdSize;

    /**
     * While a scan runs, a value is posted at most this often; the rest waits for the next post or
     * for clearSuspendSize at the end.
     */
    static final long SEND_INTERVAL_MILLIS = 200;

    private final AtomicLong size = new AtomicLong();
    private volatile long lastSendTime;

    public static CleanScanFileSizeEvent get(GroupType type) {
        switch (type) {
            case APP_CACHE:
            case SYS_CACHE:
                return CacheSize;
            case RESIDUE:
                return ResidueFileSize;
            case TEMP:
                return TempFileSize;
            case APK:
                return APKFileSize;
            case BIG_FILE:
                return BigFileSize;
            case AD:
                return AdSize;
            default:
                return null;
        }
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
     * Outside a scan every change is posted; during one, only after SEND_INTERVAL_MILLIS.
     */
    public boolean isSendTime() {
        long now = System.currentTimeMillis();
        if (CleanEventManager.getInstance().getState() == CleanStateEvent.SCAN_ING
                && now - lastSendTime < SEND_INTERVAL_MILLIS) {
            return false;
        }
        lastSendTime = now;
        return true;
    }

    /**
     * Posts every value as it stands now, so the sizes held back during the scan reach the screen.
     */
    public static void clearSuspendSize() {
        for (CleanScanFileSizeEvent event : values()) {
            event.lastSendTime = System.currentTimeMillis();
            TheApplication.getEventBus().postSticky(event);
        }
    }

    public static void cleanAllSizeData() {
        for (CleanScanFileSizeEvent event : values()) {
            event.size.set(0);
            event.lastSendTime = 0;
        }
    }
}
