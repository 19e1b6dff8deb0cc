/*
 * Draws a circular progress indicator: a white disk, a faint thick ring around it, and a thin arc
 * on that ring that grows and shrinks. startSpinning and spinBackward hand control to each other
 * at the end of each pass, one sweeping the arc forward and the other back. Both write startAngle
 * and sweepAngle, which onDraw reads. After each pass the time elapsed since the first
 * startSpinning is compared with endTime. Once it is exceeded, the view is GONE or cancelled is
 * set, the loop stops and the AnimationEndListener is notified.
 */
package com.my.file.free.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.my.file.free.util.ScreenUtils;

public class CleanView extends View {
    private int strokeWidth;
    private Paint trackPaint;
    private Paint arcPaint;
    private Paint fillPaint;
    private float startAngle;
    private float sweepAngle;
    /**
     * Zero means not started. Only the first startSpinning sets it, so every later pass measures
     * against the same origin.
     */
    private long startTime = 0;
    /**
     * Total run time in milliseconds, default 5000. It is checked only at the end of each pass, so
     * the loop can overrun it by up to one pass: with 1000 ms passes and endTime 2500, the checks
     * at about 1000 and 2000 continue and the one at about 3000 stops.
     */
    private long endTime = 5000;
    private ValueAnimator animator;
    private boolean cancelled = false;
    private AnimationEndListener animationEndListener;

    public CleanView(Context context) {
        this(context, null);
    }

    public CleanView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CleanView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Alpha 50 of 255 makes the track a faint background ring; arcPaint uses the same colour
        // fully opaque.
        trackPaint = createPaint(Color.parseColor("#4384f8"), 50);
        trackPaint.setStyle(Paint.Style.STROKE);
        strokeWidth = ScreenUtils.dpToPx(20);
        trackPaint.setStrokeWidth(strokeWidth);
        fillPaint = createPaint(Color.WHITE, 255);
        fillPaint.setStyle(Paint.Style.FILL);
        arcPaint = createPaint(Color.parseColor("#4384f8"), 255);
        arcPaint.setStrokeWidth(ScreenUtils.dpToPx(2));
        arcPaint.setStyle(Paint.Style.STROKE);
    }

    private Paint createPaint(int color, int alpha) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setAlpha(alpha);
        return paint;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode == MeasureSpec.AT_MOST) {
            widthSize = ScreenUtils.dpToPx(231);
        }
        if (heightMode == MeasureSpec.AT_MOST) {
            heightSize = ScreenUtils.dpToPx(231);
        }
        setMeasuredDimension(Math.min(widthSize, heightSize), Math.min(widthSize, heightSize));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int midSize = Math.min(getWidth(), getHeight()) / 2;
        // The track's inner edge lies strokeWidth in from the rim, so a radius of midSize -
        // strokeWidth + 3 pushes the disk 3 px under the track and leaves no gap between them.
        canvas.drawCircle(midSize, midSize, midSize - strokeWidth + 3, fillPaint);
        // Insetting the oval by half the stroke keeps the 20dp stroke, which is centred on the
        // oval, inside the view: on a 462 px view at density 2 the oval spans 20 to 442.
        canvas.drawArc(new RectF(strokeWidth / 2,
                        strokeWidth / 2,
                        getWidth() - strokeWidth / 2,
                        getHeight() - strokeWidth / 2),
                0,
                360,
                false,
                trackPaint);
        canvas.drawArc(new RectF(strokeWidth / 2,
                        strokeWidth / 2,
                        getWidth() - strokeWidth / 2,
                        getHeight() - strokeWidth / 2),
                startAngle,
                sweepAngle,
                false,
                arcPaint);
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void startSpinning(final long duration) {
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        animator = ValueAnimator.ofFloat(0, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();
                // Forward pass at value 0.5: the arc starts at 144 degrees and sweeps 180
                // clockwise from the 3 o'clock position. At value 1 it is a full circle starting
                // at 288.
                startAngle = 288 * value;
                sweepAngle = 360 * value;
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // onAnimationEnd also fires after a cancel, so this check is what ends the loop;
                // when it fails, no new pass is started.
                if (System.currentTimeMillis() - startTime <= endTime && getVisibility() != GONE && !cancelled) {
                    spinBackward(duration);
                } else {
                    if (animator != null) {
                        animator.cancel();
                    }
                    if (animationEndListener != null) {
                        animationEndListener.onAnimationEnd2();
                    }
                }
            }
        });
        animator.start();
    }

    private void spinBackward(final long duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();
                // Negative values draw the same shape anticlockwise: at 0.5 the arc starts at -144
                // and sweeps -180, shrinking to nothing as the value reaches 0.
                startAngle = -288 * value;
                sweepAngle = -360 * value;
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (System.currentTimeMillis() - startTime <= endTime && getVisibility() != GONE && !cancelled) {
                    startSpinning(duration);
                } else {
                    if (CleanView.this.animator != null) {
                        CleanView.this.animator.cancel();
                    }
                    if (animationEndListener != null) {
                        animationEndListener.onAnimationEnd2();
                    }
                }
            }
        });
        animator.start();
    }

    /**
     * The listener gets its callback from the end listener of whichever pass fails the continue
     * check.
     */
    public void setAnimationEndListener(AnimationEndListener animationEndListener) {
        this.animationEndListener = animationEndListener;
    }

    public interface AnimationEndListener {
        void onAnimationEnd2();
    }
}
