/*
 * Lets an animator move a PointF along a curve bent toward one fixed control point instead of a
 * straight line, handing each frame's fraction to BezierMath.
 */
package com.my.file.free.function.tip.anim;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator {
    private PointF controlPoint;

    @Override
    public Object evaluate(float t, Object startValue, Object endValue) {
        // Start and end values must be PointF, or the cast throws.
        return calculatePoint(t, (PointF) startValue, (PointF) endValue);
    }

    public BezierEvaluator(PointF pointF) {
        controlPoint = pointF;
    }

    public PointF calculatePoint(float time, PointF startValue, PointF endValue) {
        return BezierMath.quadraticBezier(time, startValue, controlPoint, endValue);
    }
}
