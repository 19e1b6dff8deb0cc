package com.my.file.free.function.brightestflashlightpro.lock.clean;

/**
 * The memory a lock-screen clean is credited with: what was really released, never more than was
 * in use before.
 */
public class AdRefreshDelay {

    public static int computeDelay(int usedBefore, int released) {
        if (released <= 0 || usedBefore <= 0) {
            return 0;
        }
        return Math.min(released, usedBefore);
    }
}
