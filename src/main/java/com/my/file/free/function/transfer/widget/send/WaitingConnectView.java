/*
 * Blinks three circles in a staggered loop while the view is attached, visible and focused. Each
 * circle alternates a 500 ms fade-in with a 500 ms fade-out, and each animation's end listener
 * starts the other while running is true. The attach, visibility and window focus callbacks set
 * running and then rebuild or stop the loop, so starting and stopping can be triggered several
 * times in a row.
 */
package com.my.file.free.function.transfer.widget.send;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.my.file.free.R;

public class WaitingConnectView extends RelativeLayout {

    /**
     * Gates every listener chain: once it is false, an ending animation does not start the next
     * one.
     */
    private boolean running = false;

    private View circleOne;
    private View circleTwo;
    private View circleThree;

    private Animation oneFadeIn;
    private Animation twoFadeIn;
    private Animation threeFadeIn;

    private Animation oneFadeOut;
    private Animation twoFadeOut;
    private Animation threeFadeOut;

    public WaitingConnectView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public WaitingConnectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        View contentView = mInflater.inflate(R.layout.send_signal_layout, this, true);

        circleOne = contentView.findViewById(R.id.circle_one);
        circleTwo = contentView.findViewById(R.id.circle_two);
        circleThree = contentView.findViewById(R.id.circle_three);

    }

    /**
     * Builds fresh animations on each call, so any trigger restarts all three circles from their
     * first fade-in.
     */
    private void startAnimations() {

        threeFadeOut = new AlphaAnimation(1.0f, 0.0f);
        threeFadeOut.setDuration(500);
        threeFadeOut.setStartOffset(0);
        threeFadeOut.setRepeatCount(0);
        threeFadeIn = new AlphaAnimation(0.0f, 1.0f);
        threeFadeIn.setDuration(500);
        threeFadeIn.setStartOffset(0);
        threeFadeIn.setRepeatCount(0);
        // Circle three starts at once, while circles two and one start 300 ms and 600 ms later,
        // which sets the stagger.
        circleThree.startAnimation(threeFadeIn);

        threeFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                if (running) {
                    // Later fade-ins wait 600 ms, so each circle repeats every 1600 ms (600 + 500
                    // + 500) and keeps the initial 300 ms steps between circles. Example: circle
                    // three fades in again at 1600 ms, and circle two at 1900 ms.
                    threeFadeIn.setStartOffset(600);
                    circleThree.startAnimation(threeFadeIn);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        threeFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                if (running) {
                    circleThree.startAnimation(threeFadeOut);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        twoFadeOut = new AlphaAnimation(1.0f, 0.0f);
        twoFadeOut.setDuration(500);
        twoFadeOut.setStartOffset(0);
        twoFadeIn = new AlphaAnimation(0.0f, 1.0f);
        twoFadeIn.setDuration(500);
        // The first offset of 300 ms places circle two between circles three and one.
        twoFadeIn.setStartOffset(300);
        twoFadeIn.setRepeatCount(0);
        circleTwo.startAnimation(twoFadeIn);

        twoFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (running) {
                    // Replaces the first offset of 300 ms with the shared 600 ms pause.
                    twoFadeIn.setStartOffset(600);
                    circleTwo.startAnimation(twoFadeIn);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        twoFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                if (running) {
                    circleTwo.startAnimation(twoFadeOut);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        oneFadeOut = new AlphaAnimation(1.0f, 0.0f);
        oneFadeOut.setDuration(500);
        oneFadeOut.setStartOffset(0);
        oneFadeIn = new AlphaAnimation(0.0f, 1.0f);
        oneFadeIn.setDuration(500);
        // Circle one starts last, and its first offset already matches the repeating pause.
        oneFadeIn.setStartOffset(600);
        oneFadeIn.setRepeatCount(0);
        circleOne.startAnimation(oneFadeIn);

        oneFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                if (running) {
                    oneFadeIn.setStartOffset(600);
                    circleOne.startAnimation(oneFadeIn);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        oneFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                if (running) {
                    circleOne.startAnimation(oneFadeOut);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Cancels only the fade-ins, then clears whatever animation each circle holds, which covers a
     * fade-out in progress. Callers set running to false first, so an end callback that still
     * fires does not chain the next step.
     */
    private void stopAnimations() {
        if (oneFadeIn != null) {
            oneFadeIn.cancel();
        }
        if (twoFadeIn != null) {
            twoFadeIn.cancel();
        }
        if (threeFadeIn != null) {
            threeFadeIn.cancel();
        }

        if (circleOne != null) {
            circleOne.clearAnimation();
        }
        if (circleTwo != null) {
            circleTwo.clearAnimation();
        }
        if (circleThree != null) {
            circleThree.clearAnimation();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Running must be true before startAnimations, or the first end callbacks would not chain
        // the loop.
        running = true;
        startAnimations();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cleared before stopping, so cancelled animations cannot restart the chain.
        running = false;
        stopAnimations();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Reacts only when this view, or an ancestor with the open_wifi_connection_view id,
        // changes visibility.
        if (changedView.getId() == R.id.open_wifi_connection_view) {
            if (visibility == View.VISIBLE) {
                running = true;
                startAnimations();
            } else {
                running = false;
                stopAnimations();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Looks two levels up and acts only while that grandparent is visible. Losing focus pauses
        // the blink, and regaining focus restarts it from the beginning; a hidden grandparent
        // leaves the state unchanged.
        if (getParent() != null && getParent().getParent() != null && getParent().getParent() instanceof ViewGroup) {
            View parentView = (View) getParent().getParent();
            int visibility = parentView.getVisibility();
            if (visibility == View.VISIBLE) {
                if (hasFocus) {
                    running = true;
                    startAnimations();
                } else {
                    running = false;
                    stopAnimations();
                }
            }
        }
    }
}
