/*
 * Draws a progress bar that, once animated, is erased from its vertical centre outward: an
 * offscreen layer holds the normal drawing and a DST_OUT rectangle whose height follows progress
 * removes that band. startAnimation runs progress from 0 to 1 over 1100 ms on a quintic
 * ease-in-out curve, redrawing each frame, and tells the OnAnimationEndListener when the animator
 * ends.
 */
package com.my.file.free.function.transfer.widget;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AnimationProgressBar extends ProgressBar {

    /**
     * Fraction 0 to 1 of the view height to erase; 0 means no layer is used unless getProgress()
     * has reached 100.
     */
    private float progress;
    private Paint paint;
    private ValueAnimator animator;
    private ValueAnimator.AnimatorUpdateListener updateListener;
    private Animator.AnimatorListener animatorListener;

    public AnimationProgressBar(Context context) {
        super(context);
        initViews();
    }

    public AnimationProgressBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews();
    }

    public AnimationProgressBar(Context context, AttributeSet attributeSet, int defstyle) {
        super(context, attributeSet, defstyle);
        initViews();
    }

    private void initViews() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // DST_OUT makes whatever this paint covers clear pixels already drawn in the layer instead
        // of adding colour.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setInterpolator(new EaseInOutInterpolator());
        animator.setDuration(1100l);
        animator.addUpdateListener(updateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                progress = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(animatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (listener != null) {
                    listener.onFinished();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }


    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (progress == 0 && getProgress() < 100) {
            super.onDraw(canvas);
        } else {
            // The layer lets DST_OUT clear only the bar's own pixels, not what lies beneath the
            // view.
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            super.onDraw(canvas);
            int sh = (int) (getHeight() * progress);
            // Centres the band: height 40 and progress 0.5 give sh 20 and rl 10, clearing rows 10
            // to 30.
            int rl = (getHeight() - sh) / 2;
            canvas.drawRect(0, rl, getWidth(), sh + rl, paint);
            canvas.restoreToCount(layer);
        }
    }

    public void setPercent(float percent) {
        // Takes effect at the next redraw; nothing is invalidated here.
        this.progress = percent;
    }

    public void startAnimation() {
        // Removing first keeps each listener registered once after cancelAnimation or repeated
        // starts.
        animator.removeAllUpdateListeners();
        animator.removeAllListeners();
        animator.addUpdateListener(updateListener);
        animator.addListener(animatorListener);
        animator.start();
    }

    public void cancelAnimation() {
        if (animator != null) {
            // cancel notifies listeners before they are removed, so onAnimationEnd, and with it
            // onFinished, can still fire here.
            animator.cancel();
            // startAnimation attaches them again.
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
        }
    }

    private OnAnimationEndListener listener;

    public void setAnimationListener(OnAnimationEndListener l) {
        listener = l;
    }

    public static interface OnAnimationEndListener {
        void onFinished();
    }

    /**
     * Quintic ease-in-out: t 0.25 maps to 0.015625, 0.5 to 0.5 and 1 to 1, so the band grows
     * slowly, speeds up mid-way and settles at the end.
     */
    public class EaseInOutInterpolator implements TimeInterpolator {

        @Override
        public float getInterpolation(float t) {
            t *= 2;
            if (t < 1) {
                return 0.5f * t * t * t * t * t;
            }
            t -= 2;
            return 0.5f * (t * t * t * t * t + 2);
        }
    }


}
