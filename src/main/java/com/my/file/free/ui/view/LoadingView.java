/*
 * Runs a two-phase loop. animateApart slides the circles outward for 500 ms, and its end listener
 * calls animateTogether. That slides them back for 500 ms and, on ending, swaps their colours,
 * flips which one is enlarged and calls animateApart again. current holds the set just started so
 * that detaching can cancel it. stopped blocks the next phase and also tells a later attach to
 * restart the loop. The constructor posts the first start so it runs after construction.
 */
package com.my.file.free.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.my.file.free.util.ScreenUtils;

/**
 * Two 10dp circles, stacked at the centre, that part and rejoin over and over. Each time they meet
 * they swap colours and which one is enlarged. The loop runs while the view is attached to a window.
 */
public class LoadingView extends RelativeLayout {
    private LoadingCircleView leftCircle;
    private LoadingCircleView rightCircle;
    /**
     * Starts as 30 in dp and is converted to pixels in the constructor, so each circle travels
     * 30dp from the centre and the two end up 60dp apart.
     */
    private int offset = 30;
    /**
     * False means the next meeting enlarges the left circle; it flips on each meeting.
     */
    private boolean swapped;
    private AnimatorSet current;
    private boolean stopped;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        offset = ScreenUtils.dpToPx(offset);

        setBackgroundColor(Color.WHITE);
        leftCircle = createCircle(context);
        leftCircle.setColor(0xff0000ff);
        rightCircle = createCircle(context);
        rightCircle.setColor(0xff00ff00);
        addView(leftCircle);
        addView(rightCircle);
        post(new Runnable() {
            @Override
            public void run() {
                // Skips the start if detaching has already set stopped, or if a set is already
                // running.
                if (current == null && !stopped) {
                    animateApart();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a view that was detached restarts here; on a first attach the posted runnable does
        // the starting.
        if (stopped) {
            stopped = false;
            animateApart();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopped = true;
        // Cancelling fires the set's onAnimationEnd, which is why stopped is set first: the
        // listeners see it and do not chain the next phase.
        if (current != null) {
            current.cancel();
        }
        super.onDetachedFromWindow();
    }

    private void animateApart() {
        // Explicit start values mean a restart after a mid-phase cancel snaps both circles back to
        // the centre before they part.
        ObjectAnimator fromLeft = ObjectAnimator.ofFloat(leftCircle, "translationX", 0, -offset);
        ObjectAnimator fromRight = ObjectAnimator.ofFloat(rightCircle, "translationX", 0, offset);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(500);
        set.playTogether(fromLeft, fromRight);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                if (stopped) {
                    return;
                }
                animateTogether();
            }
        });
        current = set;
        set.start();
    }

    private void animateTogether() {
        ObjectAnimator fromLeft = ObjectAnimator.ofFloat(leftCircle, "translationX", -offset, 0);
        ObjectAnimator fromRight = ObjectAnimator.ofFloat(rightCircle, "translationX", offset, 0);
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new AccelerateInterpolator());
        set.setDuration(500);
        set.playTogether(fromLeft, fromRight);
        set.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                if (stopped) {
                    return;
                }
                int lCr = leftCircle.getColor();
                int rCr = rightCircle.getColor();
                // Both colours are read before either is written, so the circles simply trade:
                // blue-left/green-right becomes green-left/blue-right.
                rightCircle.setColor(lCr);
                if (!swapped) {
                    leftCircle.setScaleX(1.3f);
                    leftCircle.setScaleY(1.3f);
                    rightCircle.setScaleX(1f);
                    rightCircle.setScaleY(1f);
                    swapped = true;
                } else {
                    swapped = false;
                    rightCircle.setScaleX(1.3f);
                    rightCircle.setScaleY(1.3f);
                    leftCircle.setScaleX(1f);
                    leftCircle.setScaleY(1f);
                }
                leftCircle.setColor(rCr);
                animateApart();
            }
        });
        current = set;
        set.start();
    }

    public LoadingCircleView createCircle(Context context) {
        LoadingCircleView view = new LoadingCircleView(context);
        // Both circles share the same centred 10dp box, so they overlap until translationX
        // separates them.
        LayoutParams layoutParams = new LayoutParams(ScreenUtils.dpToPx(10), ScreenUtils.dpToPx(10));
        layoutParams.addRule(CENTER_IN_PARENT);
        view.setLayoutParams(layoutParams);
        return view;
    }
}
