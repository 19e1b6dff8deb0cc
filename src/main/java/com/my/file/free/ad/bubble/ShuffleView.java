/*
 * Animates tinted balloon images across the screen. While the view is attached, a worker thread
 * sends a message every 100 ms to a Handler, and each message spawns one ImageView with a random
 * balloon drawable and a random ballistic trajectory. Each balloon gets its own ValueAnimator,
 * which moves it for 3 seconds along x = x0 + vx·t, y = y0 + vy·t + ½·g·t² and then removes the
 * view. The flight ranges are derived once from the screen size in init, and the running flag ties
 * the attach and detach lifecycle to the ticker thread.
 */
package com.my.file.free.ad.bubble;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.my.file.free.R;
import com.my.file.free.util.BitmapDisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ShuffleView extends RelativeLayout {

    private Context context;

    /**
     * Four tinted variants of one balloon image, indexed 0 to 3 by spawnBalloon.
     */
    private Drawable[] balloons;
    private float balloonSize;

    /**
     * Bounds for the random ranges drawn in spawnBalloon; go by their use there, not their names:
     * minX and midY bound the vertical velocity, and lowBound and highBound bound the gravity
     * magnitude.
     */
    private float startY;
    private float minY;
    private float maxY;
    private float midX;
    private float maxX;
    private float minX;
    private float midY;
    private float lowBound;
    private float highBound;

    /**
     * Volatile because attach and detach write it on the view's thread while the ticker thread
     * reads it in its loop.
     */
    private volatile boolean running = true;

    private int width;
    private int height;

    private ShuffleListener listener;

    /**
     * Animators currently in flight; each one is added at launch and removed when it ends.
     */
    private List<ValueAnimator> animators;

    public ShuffleView(Context context) {
        super(context);
        init(context);
    }

    public ShuffleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setShuffleListener(ShuffleListener listener) {
        this.listener = listener;
    }

    private void init(Context context) {
        this.context = context;
        // prepare balloon colors
        Drawable balloon = getResources().getDrawable(R.drawable.img_balloon);
        balloons = new Drawable[4];
        balloons[0] = balloon;
        // balloons[0] keeps the original drawable's size, and the next three are rescaled bitmap
        // copies. Each variant gets its own SRC_IN filter, which paints the given color wherever
        // the image has alpha.
        balloons[0].setColorFilter(0xFFFF007E, PorterDuff.Mode.SRC_IN);
        balloons[1] = scaleDrawable(context, balloon, BitmapDisplayUtils.dpToPx(64.0F), BitmapDisplayUtils.dpToPx(127.0F));
        balloons[1].setColorFilter(0xFF00E4FF, PorterDuff.Mode.SRC_IN);
        balloons[2] = scaleDrawable(context, balloon, BitmapDisplayUtils.dpToPx(72.0F), BitmapDisplayUtils.dpToPx(143.0F));
        balloons[2].setColorFilter(0xFF00FF9C, PorterDuff.Mode.SRC_IN);
        balloons[3] = scaleDrawable(context, balloon, BitmapDisplayUtils.dpToPx(68.0F), BitmapDisplayUtils.dpToPx(135.0F));
        balloons[3].setColorFilter(0xFFFFF000, PorterDuff.Mode.SRC_IN);
        // calculate max minimum flying points
        width = BitmapDisplayUtils.getScreenWidth();
        // Screen size is read once here, so every range below stays fixed for the life of the
        // view.
        height = BitmapDisplayUtils.getScreenHeight();
        balloonSize = BitmapDisplayUtils.dpToPx(98.0F);
        startY = balloonSize;
        // Example for a 1080×1920 screen: minY 480, maxY 1536, midY 640, lowBound 960, highBound
        // 1920, maxX 1296, and midX is (1080 + balloonSize) / 3.
        minY = height / 4f;
        maxY = height * 0.8f;
        midX = (width + startY) / 3f;
        maxX = (width * 1.2f);
        minX = 0;
        midY = height / 3f;
        // height / 2 is integer division done before widening to float, so an odd height loses its
        // half pixel.
        lowBound = height / 2;
        highBound = height / 1;
        // update views
        animators = new ArrayList<>();
        setBackgroundColor(Color.TRANSPARENT);
        // The listener returns true in every case, so each touch is consumed here after
        // onTouchEvent has seen it.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!v.onTouchEvent(event)) {
                }
                return true;
            }
        });
    }

    /**
     * Each attach starts a new ticker thread.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // running is set to true before the thread starts, so a loop started after an earlier
        // detach does not exit at once.
        running = true;
        new Thread(ticker).start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing running ends the ticker loop at its next check, within about one 100 ms sleep.
        running = false;
        super.onDetachedFromWindow();
    }

    /**
     * Posts one spawn message every 100 ms until running is false. Thread.sleep blocks, so this
     * loop runs on a worker thread, started when the view is attached and stopped when it is
     * detached. Any exception, including interruption, is swallowed and the loop continues.
     */
    private Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // The message is sent after the sleep, so the first balloon appears about 100 ms after
            // attach.
            while(running) {
                try {
                    Thread.sleep(100);
                    Message message = handler.obtainMessage();
                    message.what = 0;
                    handler.sendMessage(message);
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * A Handler built with no Looper binds to the thread that constructs this view, so
     * handleMessage and spawnBalloon run there rather than on the ticker thread. Only what 0 is
     * acted on.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                spawnBalloon();
            }
        }
    };

    private void spawnBalloon() {
        // Here startY still names the field, which init set to balloonSize, because the local of
        // the same name is declared on the next line. The start x therefore lies just left of the
        // screen, in (-(balloonSize + 1), -balloonSize].
        float startX = -randomBetween(balloonSize, startY);
        float startY = randomBetween(minY, maxY);
        // The x velocity is positive, so balloons move rightward. The y velocity is non-negative,
        // which is downward in view coordinates, and the negative gravity term bends the path
        // upward as t grows.
        float velocityX = randomBetween(midX, maxX);
        float velocityY = randomBetween(minX, midY);
        float gravity = -randomBetween(lowBound, highBound);
        Trajectory trajectory = new Trajectory(startX, startY, velocityX, velocityY, gravity);
        final ImageView view = new ImageView(context);
        // randomBetween(0, 3) spans 0 up to about 4, and the int cast truncates that to an index
        // into the four-element balloons array.
        view.setBackgroundDrawable(balloons[(int) randomBetween(0, 3)]);
        launchBalloon(view, trajectory);
    }

    /**
     * Adding 1 to the span makes results fall in [min, max + 1); for example, randomBetween(480,
     * 1536) returns a value between 480 and just under 1537.
     */
    private float randomBetween(float min, float max) {
        return (float) (Math.random() * (max - min + 1)) + min;
    }

    @SuppressLint("NewApi")
    private void launchBalloon(final View view, final Trajectory trajectory) {
        // The -width/2 left margin only sets the initial layout position; setX and setY in the
        // update listener then place the view on each frame.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = -width / 2;
        addView(view, params);

        ValueAnimator valueGen = new ValueAnimator();
        animators.add(valueGen);
        valueGen.setDuration(3000);
        // The evaluator below never reads its start or end value, so this single PointF only gives
        // the animator an object value to evaluate.
        valueGen.setObjectValues(new PointF(trajectory.startX, trajectory.startY));
        LinearInterpolator interpolator = new LinearInterpolator();
        valueGen.setInterpolator(interpolator);
        valueGen.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float timeProportion, Object startValue, Object endValue) {
                return interpolate(timeProportion, (PointF) startValue, (PointF) endValue);
            }

            public PointF interpolate(float timeProportion, PointF startValue, PointF endValue) {
                PointF result = new PointF();
                // With the linear interpolator, timeProportion maps straight onto 0 to 3 seconds.
                // For example, at 0.5 we get t = 1.5 s and y = y0 + 1.5·vy + 1.125·g.
                float timeSeconds = 3 * timeProportion;
                result.x = trajectory.startX + trajectory.velocityX * timeSeconds;
                result.y = trajectory.startY + trajectory.velocityY * timeSeconds + (0.5f * trajectory.gravity * timeSeconds) * timeSeconds;
                return result;
            }
        });

        valueGen.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing both the view and its animator when the animation ends keeps the
                // children and the animators list from growing with every balloon spawned.
                removeView(view);
                animators.remove(animation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        valueGen.start();
        // setX and setY adjust the view's translation relative to its layout position, so the
        // evaluated point becomes the view's on-screen position.
        valueGen.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF aniValue = (PointF) animation.getAnimatedValue();
                view.setX(aniValue.x);
                view.setY(aniValue.y);
            }
        });
    }

    /**
     * Returns null for a null drawable. Otherwise it resamples the bitmap with filtering, scaling
     * each axis by target / intrinsic; an intrinsic width of 200 with a target of 100, for
     * example, gives an x factor of 0.5.
     */
    private BitmapDrawable scaleDrawable(Context context, Drawable drawable, int width, int height) {
        BitmapDrawable result = null;
        if (drawable != null) {
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            // A drawable that is not a bitmap is first rendered into a bitmap at its intrinsic
            // size.
            Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable)drawable).getBitmap() : toBitmap(drawable);
            Matrix matrix = new Matrix();
            matrix.postScale((float)width / (float)w, (float)height / (float)h);
            Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
            result = new BitmapDrawable(context.getResources(), scaledBitmap);
        }
        return result;
    }

    /**
     * Draws the drawable at its intrinsic size into a new bitmap, using ARGB_8888 when it is not
     * opaque and RGB_565 when it is. Returns null for null input or when allocation throws
     * OutOfMemoryError.
     */
    private Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable != null) {
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();

            try {
                bitmap = Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError except) {
                return bitmap;
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Launch values for one balloon, read by that balloon's evaluator. Positions are in pixels and
     * time is in seconds, which matches the 3-second duration.
     */
    private class Trajectory {

        public Trajectory(float startX, float startY, float velocityX, float velocityY, float gravity) {
            this.startX = startX;
            this.startY = startY;
            this.velocityX = velocityX;
            this.velocityY = velocityY;
            this.gravity = gravity;
        }

        public float startX;
        public float startY;
        public float velocityX;
        public float velocityY;
        public float gravity;
    }

    public static interface ShuffleListener {

    }
}
