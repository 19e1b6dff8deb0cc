/*
 * Draws a ring as either a spinning quarter arc or a progress arc from the top. startSpin drives
 * spinAngle with an endless animator. setProgress stops any spin and animates progress linearly
 * from its current value, reporting each step to the listener. The two modes share spinSpeed,
 * measured in rings per second. onDraw picks the mode by whether a spin animator exists.
 */
package com.my.file.free.commomview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A ring that either spins (a loading wheel) or fills up to a progress of 0 to 1 at the spin
 * speed, telling its listener each step on the way.
 */
public class ProgressWheel extends View {

    public interface OnProgressListener {
        void onProgress(float progress);
    }

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    /**
     * From 0 to 1, a part of the full circle.
     */
    private float progress;
    /** Of the ring per second. */
    private float spinSpeed = 0.5f;
    /**
     * In degrees, from 0 to 360, while spinning.
     */
    private float spinAngle;
    private ValueAnimator progressAnimator;
    private ValueAnimator spinAnimator;
    private OnProgressListener callback;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(0xFF0D96FC);
        // 4 dp converted to pixels for the screen's density.
        barPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    public void setBarWidth(int width) {
        barPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setSpinSpeed(float speed) {
        spinSpeed = speed;
    }

    public void setCallback(OnProgressListener callback) {
        this.callback = callback;
    }

    /** Fills the ring from where it is to the given progress (0 to 1). */
    public void setProgress(float target) {
        // Stopping the spin clears spinAnimator, so onDraw switches to the progress arc.
        stopSpinning();
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        // Starts from the current progress, so a target set mid-animation continues without a
        // jump.
        progressAnimator = ValueAnimator.ofFloat(progress, target);
        // Time is the distance divided by the speed; for example, going from 0.2 to 0.7 at 0.5 per
        // second takes 1000 ms.
        progressAnimator.setDuration((long) (Math.abs(target - progress) / spinSpeed * 1000));
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
                if (callback != null) {
                    callback.onProgress(progress);
                }
            }
        });
        progressAnimator.start();
    }

    public void startSpin() {
        // A second call while spinning keeps the running animator instead of restarting it.
        if (isSpinning()) {
            return;
        }
        spinAnimator = ValueAnimator.ofFloat(0f, 360f);
        // One full turn takes 1000 / speed ms, for example 2000 ms at the default 0.5.
        spinAnimator.setDuration((long) (1000 / spinSpeed));
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinAnimator.setInterpolator(new LinearInterpolator());
        spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                spinAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        spinAnimator.start();
    }

    public boolean isSpinning() {
        return spinAnimator != null && spinAnimator.isRunning();
    }

    public void stopSpin() {
        if (spinAnimator != null) {
            spinAnimator.cancel();
            // Cleared, not just cancelled, because onDraw uses a non-null animator as the sign of
            // spin mode.
            spinAnimator = null;
        }
        invalidate();
    }

    public void stopSpinning() {
        stopSpin();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless spin once the view is off screen.
        stopSpin();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by half the stroke width so the stroke isn't cut off at the view's edges.
        float inset = barPaint.getStrokeWidth() / 2;
        ring.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        if (spinAnimator != null) {
            // A fixed 90-degree arc whose start moves with spinAngle; subtracting 90 moves the
            // zero point from 3 o'clock to the top.
            canvas.drawArc(ring, spinAngle - 90, 90, false, barPaint);
        } else {
            // Sweeps clockwise from the top; for example, a progress of 0.25 draws a 90-degree
            // arc.
            canvas.drawArc(ring, -90, progress * 360, false, barPaint);
        }
    }
}
