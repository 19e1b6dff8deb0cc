/*
 * Plays a one-shot burst in which 22 white CircleView particles start at the centre of this layout
 * and fly out to fixed spots around and beyond its edges, fading as they go. onMeasure records the
 * spec sizes and onLayout turns them into the target list. animateItems adds each particle after a
 * short random delay, and flyOutView moves it and removes it when done. animateItems must
 * therefore run after at least one layout pass; called earlier, the list is empty and nothing
 * appears.
 */
package com.my.file.free.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.my.file.free.TheApplication;
import com.my.file.free.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CleanResultView extends RelativeLayout {
    /**
     * Rebuilt on every layout pass, so each pass creates fresh CircleViews.
     */
    private List<CircleItem> items = new ArrayList<>();
    private int width;
    private int height;
    private Random random = new Random();

    public CleanResultView(Context context) {
        this(context, null);
    }

    public CleanResultView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CleanResultView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Spec sizes are stored as given, before any mode handling. The target positions and the
        // burst's start point are measured from them.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layoutItems(width, height);
    }

    private void layoutItems(int width, int height) {
        // Clearing first stops repeated layout passes from piling up duplicate targets. Circles
        // already scheduled by animateItems keep their own CircleItem, so a rebuild does not touch
        // them.
        items.clear();
        // Targets are translation values for a wrap_content child sitting at the layout's
        // top-left, so they mark where the circle's top-left ends up. Negative x, or values past
        // width and height, put the circle beyond the layout's edges. Plain numbers such as -50
        // are pixels, while the dpToPx terms are scaled by density.
        items.add(new CircleItem(new PointF(-50, ScreenUtils.dpToPx(25)), new CircleView(getContext())));
        items.add(new CircleItem(new PointF(this.width / 5 * 2, ScreenUtils.dpToPx(20)), new CircleView(getContext())));
        // Integer division runs left to right: for width 1000, width / 5 / 3 is 200 / 3 = 66, and
        // on the line above width / 5 * 2 is 400.
        items.add(new CircleItem(new PointF(this.width / 5 / 3, 0), new CircleView(getContext())));
        items.add(new CircleItem(new PointF(this.width / 5 * 4, ScreenUtils.dpToPx(15)), new CircleView(getContext())));
        items.add(new CircleItem(new PointF(this.width + ScreenUtils.dpToPx(20), ScreenUtils.dpToPx(25)), new CircleView(getContext())));
        items.add(new CircleItem(new PointF(this.width / 2, 0), new CircleView(getContext())));
        items.add(new CircleItem(new PointF(-70, this.height / 2), new CircleView(getContext())));
        items.add(new CircleItem(new PointF(-100, this.height / 2 - ScreenUtils.dpToPx(30)), new CircleView(getContext())));
        items.add(new CircleItem(new PointF(this.width + ScreenUtils.dpToPx(30), this.height / 2), new CircleView(getContext())));
        items.add(new CircleItem(new PointF(this.width + ScreenUtils.dpToPx(20), this.height / 2 - ScreenUtils.dpToPx(30)), new CircleView(getContext())));
        items.add(new CircleItem(new PointF(this.width / 9, this.height / 2 - ScreenUtils.dpToPx(50)), new CircleView(getContext())));
        items.add(new CircleItem(new PointF(-60, this.height / 2 + ScreenUtils.dpToPx(30)), new CircleView(getContext())));
        items.add(new CircleItem(new PointF(this.width + ScreenUtils.dpToPx(20), this.height / 2 + ScreenUtils.dpToPx(30)), new CircleView(getContext())));
        items.add(new CircleItem(new PointF(this.width + 60, this.height / 2 + ScreenUtils.dpToPx(50)), new CircleView(getContext())));
        items.add(new CircleItem(new PointF(-100, this.height - ScreenUtils.dpToPx(20)), new CircleView(getContext())));
        items.add(new CircleItem(new PointF(this.width / 7, this.height + ScreenUtils.dpToPx(30)), new CircleView(getContext())));
        items.add(new CircleItem(new PointF(this.width / 7 * 2, this.height + ScreenUtils.dpToPx(50)), new CircleView(getContext())));
        items.add(new CircleItem(new PointF(this.width / 7 * 3, this.height - ScreenUtils.dpToPx(30)), new CircleView(getContext())));
        items.add(new CircleItem(new PointF(this.width / 7 * 4, this.height - ScreenUtils.dpToPx(10)), new CircleView(getContext())));
        items.add(new CircleItem(new PointF(this.width / 7 * 5, this.height + ScreenUtils.dpToPx(30)), new CircleView(getContext())));
        items.add(new CircleItem(new PointF(this.width / 7 * 6, this.height - ScreenUtils.dpToPx(60)), new CircleView(getContext())));
        items.add(new CircleItem(new PointF(this.width + 100, this.height + ScreenUtils.dpToPx(10)), new CircleView(getContext())));
    }

    /**
     * Each circle gets its own delay of 100 to 299 ms, so they leave in a staggered order rather
     * than all at once.
     */
    public void animateItems() {
        for (final CircleItem item : items) {
            TheApplication.runDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed callback is wrapped in runOnUiThread because adding the view and
                    // starting its animators must happen on the main thread.
                    TheApplication.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            item.circle.setLayoutParams(layoutParams);
                            addView(item.circle);
                            flyOutView(item.circle, item.position);
                        }
                    });
                }
            }, random.nextInt(200) + 100);
        }
    }

    private void flyOutView(final View view, PointF position) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", new float[]{1.0f, 0.5f});
        // Start values of half the width and height put each circle's top-left at the centre. The
        // circle itself therefore starts offset right and down by half its own size.
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(view, "translationX", new float[]{width / 2, position.x});
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(view, "translationY", new float[]{height / 2, position.y});
        animatorSet.playTogether(alphaAnim, xAnim, yAnim);
        // Alpha only drops to half, so a circle that stops inside the layout stays faintly visible
        // until it is removed at the end.
        animatorSet.setDuration(1100);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // Removing the view on end detaches it from this layout before any later run adds
                // circles again.
                removeView(view);
            }
        });
        animatorSet.start();
    }

    /**
     * Pairs a target translation with the particle that flies to it.
     */
    class CircleItem {
        PointF position;
        CircleView circle;

        public CircleItem(PointF position, CircleView circle) {
            this.position = position;
            this.circle = circle;
        }
    }
}
