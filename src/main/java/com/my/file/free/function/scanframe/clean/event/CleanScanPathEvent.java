package com.my.file.free.function.scanframe.clean.event;

/**
 * The path or package the scan is at, one value per part of the scan; posted at most every 100 ms.
 */
public enum CleanScanPathEvent {
    SDCard,
    Residue,
    SysCache,
    AppCache,
    Ad;

    private static final long SEND_INTERVAL_MILLIS = 100;

    private volatile String path;
    private volatile long lastSendTime;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSendTime() {
        long now = System.currentTimeMillis();
        if (now - lastSendTime >= SEND_INTERVAL_MILLIS) {
            lastSendTime = now;
            return true;
        }
        return false;
    }
}
