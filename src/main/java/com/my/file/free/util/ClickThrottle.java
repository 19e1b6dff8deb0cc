package com.my.file.free.util;

import android.os.SystemClock;
import android.util.SparseArray;

/**
 * Drops a second click on the same view id that comes within the interval of the last one let
 * through.
 */
public class ClickThrottle {
    private final long interval;
    private final SparseArray<Long> lastClicks = new SparseArray<>();

    public ClickThrottle() {
        this(500L);
    }

    public ClickThrottle(long interval) {
        this.interval = interval;
    }

    /** True when the click comes too soon and is to be dropped. */
    public boolean isFastClick(int viewId) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastClicks.get(viewId);
        if (last != null && now - last < interval) {
            return true;
        }
        lastClicks.put(viewId, now);
        return false;
    }

    public boolean isBlocked(int viewId) {
        return isFastClick(viewId);
    }

    public boolean isThrottled(int viewId) {
        return isFastClick(viewId);
    }
}
