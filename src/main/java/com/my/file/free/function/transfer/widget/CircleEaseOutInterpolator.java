/*
 * Eases an animation out along a quarter circle, so progress rises fast early and levels off near
 * the end.
 */
package com.my.file.free.function.transfer.widget;

import android.animation.TimeInterpolator;

public class CircleEaseOutInterpolator implements TimeInterpolator {
    @Override
    public float getInterpolation(float t) {
        // Quarter-circle ease out: sqrt(1 - (t - 1)^2)
        t -= 1.0f;
        // Example: t = 0.5 becomes -0.5, giving sqrt(0.75) ≈ 0.866.
        return (float) Math.sqrt(1.0f - t * t);
    }
}
