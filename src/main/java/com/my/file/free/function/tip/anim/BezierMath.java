/*
 * Computes a point on a quadratic Bézier curve using the weights (1-t)², 2(1-t)t and t². At t =
 * 0.5 these are 0.25, 0.5 and 0.25. Each call returns a new PointF.
 */
package com.my.file.free.function.tip.anim;

import android.graphics.PointF;

public class BezierMath {

    public static PointF quadraticBezier(float time, PointF startPoint, PointF controlPoint, PointF endPoint) {
        final float invT = 1.0f - time;
        final float factor1 = invT * invT;
        final float factor2 = 2 * invT * time;
        final float factor3 = time * time;

        PointF point = new PointF();
        point.x = factor1 * startPoint.x + factor2 * controlPoint.x + factor3 * endPoint.x;
        point.y = factor1 * startPoint.y + factor2 * controlPoint.y + factor3 * endPoint.y;
        return point;
    }
}
