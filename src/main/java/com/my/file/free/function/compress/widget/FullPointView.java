/*
 * Runs a particle effect. From construction on, a runnable on the view's Handler posts message 0
 * and reposts itself every 100 ms, and each message calls addPoints. addPoints does nothing until
 * start() sets running. After that, each tick adds one to five coloured dot images at random
 * positions, animates them toward the layout's centre while they fade out over 300 ms, and removes
 * them when the animation ends. Attaching restarts the loop, and detaching cancels the runnable
 * and any queued messages.
 */
package com.my.file.free.function.compress.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.my.file.free.R;
import com.my.file.free.function.transfer.AnimatorEndAdapter;
import com.my.file.free.util.DensityUtil;

import java.util.Random;

public class FullPointView extends RelativeLayout {
    Context context;
    int[] screenSize;
    Random random;
    boolean running = false;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the view, so the loop
     * and the view changes run on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            addPoints();
            super.handleMessage(msg);
        }
    };
    private Runnable pointRunnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
            //每0.1秒循环一次
            handler.postDelayed(this, 100);
        }
    };

    public FullPointView(Context context) {
        this(context, null);
    }

    public FullPointView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FullPointView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        screenSize = DensityUtil.getScreenSize(context);
        random = new Random();
        startUpdates();
    }

    private void startUpdates() {
        // Start the point update loop.
        handler.removeCallbacks(pointRunnable);
        handler.post(pointRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startUpdates();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(pointRunnable);
        handler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    private void addPoints() {
        if (running == false)
            return;
        //在不同位置添加1-5颗点
        Random random = new Random();
        // nextInt(5) gives 0 to 4, so each tick adds 1 to 5 dots.
        int randomNum = random.nextInt(5) + 1;
        for (int i = 0; i < randomNum; i++) {
            ImageView imageView = getRandomImage();
            //随机取位置，申请位置
            int[] location = getRandomLocation();
            imageView.setTranslationX(location[0]);
            imageView.setTranslationY(location[1]);
            addView(imageView);

            //动画移动到中心 然后消失
            ObjectAnimator translationX = ObjectAnimator.ofFloat(imageView, "translationX", new float[]{getWidth() / 2});
            ObjectAnimator translationY = ObjectAnimator.ofFloat(imageView, "translationY", new float[]{getHeight() / 2});
            ObjectAnimator alpha = ObjectAnimator.ofFloat(imageView, "alpha", new float[]{1F, 0F});
            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(translationX).with(translationY).with(alpha);
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.setDuration(300);
            animatorSet.start();
            // Listening on translationY, which has the same duration as the set, removes each dot
            // so the views do not pile up.
            translationY.addListener(new AnimatorEndAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    removeView(imageView);
                }
            });
        }
    }

    public void start() {
        running = true;
    }

    private int[] getRandomLocation() {
        // Each coordinate runs from 1 up to the matching entry of screenSize, x from the first and
        // y from the second. It throws if an entry is zero or less.
        int x = random.nextInt(screenSize[0]) + 1;
        int y = random.nextInt(screenSize[1]) + 1;
        return new int[]{x, y};
    }

    private ImageView getRandomImage() {
        // Values 0 to 2 pick the blue, red or yellow dot; the default case is never reached.
        int i = random.nextInt(3);
        ImageView imageView = new ImageView(context);
        switch (i) {
            case 0:
                imageView.setImageResource(R.drawable.point_blue);
                break;
            case 1:
                imageView.setImageResource(R.drawable.point_red);
                break;
            case 2:
                imageView.setImageResource(R.drawable.point_yellow);
                break;
            default:
                break;
        }
        return imageView;
    }
}
