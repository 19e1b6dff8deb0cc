/*
 * Draws a ring and eight dots from a single fraction that a ValueAnimator moves from 0 to 1 over
 * two seconds. The update listener only stores the fraction, and the Runnable handed to the
 * FrameTicker calls invalidate so onDraw repaints from it. The run starts on the first attach and
 * is torn down on detach. The end callback stops the ticker, fixes the fraction at 1 and calls
 * onEnd.
 */
package com.my.file.free.function.tip.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The clean animation: junk dots fly along curves into a ring that fills up. It starts once the
 * view is shown and tells its AnimatorAction when it starts and ends.
 */
public class CommonCleanAnimView extends View {
    private static final long DURATION_MILLIS = 2000;
    private static final int DOTS = 8;

    public interface AnimatorAction {
        void onStart();

        void onEnd();
    }

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final FrameTicker ticker = new FrameTicker();
    private AnimatorAction action;
    private ValueAnimator animator;
    private float fraction;

    public CommonCleanAnimView(Context context) {
        this(context, null);
    }

    public CommonCleanAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(0xFFFFFFFF);
        ringPaint.setColor(0xFFFFFFFF);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void setOnAnimatorAction(AnimatorAction action) {
        this.action = action;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The animator stays set after detach, so a view attached again does not run a second
        // time.
        if (animator == null) {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ticker.stopLoop();
        if (animator != null) {
            // Listeners are removed before cancel, so cancelling does not reach onAnimationEnd and
            // report onEnd for an aborted run.
            animator.removeAllListeners();
            animator.cancel();
        }
    }

    private void start() {
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION_MILLIS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (action != null) {
                    action.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ticker.stopLoop();
                // With the fraction at 1, the last frame shows the full ring and no dot: even dot
                // 7 gets t = 1.5 - 0.4375, which is clamped to 1 and skipped.
                fraction = 1f;
                invalidate();
                if (action != null) {
                    action.onEnd();
                }
            }
        });
        ticker.startLoop(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        PointF center = new PointF(width / 2, height / 2);
        // The ring radius is a quarter of the shorter side; a 400 by 600 view gives 100.
        float radius = Math.min(width, height) / 4;
        RectF ring = new RectF(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
        // Sweeps clockwise from the top, 360 degrees times the fraction, so a fraction of 0.5
        // draws half the ring.
        canvas.drawArc(ring, -90, 360 * fraction, false, ringPaint);
        // Each dot starts on the edge at its own angle and a little later than the one before.
        for (int i = 0; i < DOTS; i++) {
            double angle = 2 * Math.PI * i / DOTS;
            // The start lies a full width or height from the center along the dot's angle. At
            // multiples of 45 degrees, the cosine or sine is at least about 0.707, so every start
            // is outside the view.
            PointF start = new PointF(center.x + (float) Math.cos(angle) * width,
                    center.y + (float) Math.sin(angle) * height);
            // The control point sits one radian further round at half that distance, which bends
            // each path into a curve.
            PointF control = new PointF(center.x + (float) Math.cos(angle + 1) * width / 2,
                    center.y + (float) Math.sin(angle + 1) * height / 2);
            // Each dot moves 1.5 times as fast and lags i/16. At a fraction of 0.4, dot 0 has t =
            // 0.6 and dot 4 has t = 0.35, clamped to 0..1.
            float t = Math.max(0f, Math.min(1f, fraction * 1.5f - i * 0.5f / DOTS));
            // A dot that has reached the center is no longer drawn.
            if (t >= 1f) {
                continue;
            }
            PointF point = new BezierEvaluator(control).calculatePoint(t, start, center);
            // The dot shrinks from an eighth of the ring radius to nothing as t nears 1.
            canvas.drawCircle(point.x, point.y, radius / 8 * (1 - t), dotPaint);
        }
    }
}
