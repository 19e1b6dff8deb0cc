/*
 * Stores a clamped fraction and on every draw paints two full-height rounded rectangles: the track
 * across the whole width, then the fill from the left edge to width times the fraction.
 * animateProgress drives setProgress frame by frame from a ValueAnimator.
 */
package com.my.file.free.home.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A storage bar: a grey track with a filled part for the given fraction (0..1). The warning style
 * draws the filled part red instead of blue.
 */
public class HorizontalProgress extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float progress;
    private ValueAnimator animator;

    public HorizontalProgress(Context context) {
        this(context, null);
    }

    public HorizontalProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0xFFE0E0E0);
        setStyle(false);
    }

    public void setStyle(boolean warning) {
        fillPaint.setColor(warning ? 0xFFE53935 : 0xFF1E88E5);
        invalidate();
    }

    public void setProgress(float progress) {
        // Out-of-range input is clamped, for example 1.3 becomes 1 and -0.2 becomes 0.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    /**
     * Grows the bar from 0 to the given fraction over the given time.
     */
    public void animateProgress(float target, long durationMillis) {
        // Cancels any running animation so two animators cannot set the progress in turn.
        if (animator != null) {
            animator.cancel();
        }
        // Each animation starts from 0, not from the current progress; a target above 1 is clamped
        // on every frame by setProgress.
        animator = ValueAnimator.ofFloat(0f, target);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of half the height gives round ends. With width 200, height 10 and progress
        // 0.25, the fill spans 0 to 50 with radius 5.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        rect.set(0, 0, getWidth() * progress, getHeight());
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
    }
}
