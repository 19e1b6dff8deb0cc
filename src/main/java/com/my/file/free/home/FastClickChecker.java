package com.my.file.free.home;

import com.my.file.free.util.ClickThrottle;

/**
 * Static form of the click throttle for callers that hold no instance: one shared ClickThrottle
 * drops a second click on the same view id that comes too soon.
 */
public class FastClickChecker {

    private static final ClickThrottle THROTTLE = new ClickThrottle();

    public static boolean isFastClick(int viewId) {
        return THROTTLE.isFastClick(viewId);
    }
}
