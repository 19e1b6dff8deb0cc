package com.romainpiel.shimmer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

/**
 * Stand-in for the shimmer library's Shimmer (not served by any registry here): sweeps the bright
 * band of a ShimmerTextView across it, direction 0 left to right and 1 right to left, repeated
 * repeatCount more times (-1: until cancel).
 */
public class Shimmer {
    public static final int ANIMATION_DIRECTION_LTR = 0;
    public static final int ANIMATION_DIRECTION_RTL = 1;

    private int repeatCount = ValueAnimator.INFINITE;
    private long duration = 1000;
    private long startDelay = 0;
    private int direction = ANIMATION_DIRECTION_LTR;
    private ObjectAnimator animator;

    public Shimmer setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
        return this;
    }

    public Shimmer setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public Shimmer setStartDelay(long startDelay) {
        this.startDelay = startDelay;
        return this;
    }

    public Shimmer setDirection(int direction) {
        this.direction = direction;
        return this;
    }

    /**
     * Starts at once from the view's current width (at least 1), so a view not yet laid out sweeps
     * one pixel, and a running sweep is restarted; the shimmer library instead waits until the
     * view is set up and ignores start while animating.
     */
    public void start(final ShimmerTextView view) {
        cancel();
        float width = Math.max(view.getWidth(), 1);
        float from = direction == ANIMATION_DIRECTION_RTL ? width : 0f;
        float to = direction == ANIMATION_DIRECTION_RTL ? 0f : width;
        animator = ObjectAnimator.ofFloat(view, "maskX", from, to);
        animator.setRepeatCount(repeatCount);
        animator.setDuration(duration);
        animator.setStartDelay(startDelay);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setShimmering(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setShimmering(false);
            }
        });
        animator.start();
    }

    public void cancel() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
