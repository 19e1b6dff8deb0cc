/*
 * Draws three evenly spaced rings that fill the smaller side of the view and, while the animator
 * runs, a line from the centre to the outer ring at the animated angle. The animator is made
 * lazily in startScanning and reused; each update stores the angle and redraws the view.
 * stopScanning cancels it so the next draw shows only the rings. release also removes the update
 * listener and drops the animator, so a later startScanning builds a new one.
 */
package com.my.file.free.function.transfer.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The radar in the middle of the search screen: rings, and while scanning a beam that turns once
 * every two seconds.
 */
public class SearchNetAnimationView extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint beamPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator sweepAnimator;
    private float angle;

    public SearchNetAnimationView(Context context) {
        this(context, null);
    }

    public SearchNetAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2f);
        ringPaint.setColor(0x66FFFFFF);
        beamPaint.setStrokeWidth(4f);
        beamPaint.setColor(0xCCFFFFFF);
    }

    public void startScanning() {
        if (sweepAnimator == null) {
            sweepAnimator = ValueAnimator.ofFloat(0f, 360f);
            sweepAnimator.setDuration(2000);
            sweepAnimator.setRepeatCount(ValueAnimator.INFINITE);
            sweepAnimator.setInterpolator(new LinearInterpolator());
            sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    angle = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        // The isRunning guard keeps repeated calls from restarting the sweep at 0 degrees.
        if (!sweepAnimator.isRunning()) {
            sweepAnimator.start();
        }
    }

    public void stopScanning() {
        if (sweepAnimator != null) {
            sweepAnimator.cancel();
        }
        // Redraws right away so the beam disappears without waiting for another change.
        invalidate();
    }

    public void release() {
        stopScanning();
        if (sweepAnimator != null) {
            sweepAnimator.removeAllUpdateListeners();
            sweepAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The 2 px inset keeps the ring stroke inside the view. For example, a 200 by 150 view
        // gets centre (100, 75), radius 73 and rings of about 24.3, 48.7 and 73.
        float radius = Math.min(cx, cy) - 2f;
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, radius * i / 3f, ringPaint);
        }
        if (sweepAnimator != null && sweepAnimator.isRunning()) {
            // Angle 0 points right, and because y grows downward on the canvas the beam turns
            // clockwise.
            double rad = Math.toRadians(angle);
            canvas.drawLine(cx, cy, cx + (float) (radius * Math.cos(rad)), cy + (float) (radius * Math.sin(rad)), beamPaint);
        }
    }
}
