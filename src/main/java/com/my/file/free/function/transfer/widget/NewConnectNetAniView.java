/*
 * Drives a rocket launch scene: an inflated rocket placed partway down the screen, a repeating
 * tick that rains short-lived star images down the view, and a two-stage launch. start() calls
 * launch(), which resets the rocket, lights its flame, starts the shake and reports onRocketStart.
 * After launchDelayMs, beginFlight() drops the rocket by half its height; when that ends, the
 * fly-out sends it upward and switches the fire image, and the fly-out's end reports onRocketEnd.
 * The animators depend on the rocket's measured height and saved position, so they are rebuilt
 * once layout first yields a position.
 */
package com.my.file.free.function.transfer.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.my.file.free.R;
import com.my.file.free.function.transfer.AnimatorEndAdapter;
import com.my.file.free.function.transfer.bean.UserItemBean;
import com.my.file.free.util.DensityUtil;

import java.util.Random;

public class NewConnectNetAniView extends RelativeLayout {

    public static int tickIntervalMs = 300;
    /**
     * Gap between launch() and beginFlight() in start().
     */
    public static int launchDelayMs = 1000;
    private NewRocketView rocket;
    private AnimatorSet shakeSet;
    ObjectAnimator approachAnimator;
    /**
     * Rocket's laid-out x and y, captured once by capturePosition; resetRocket moves the rocket
     * back here. Both are 0 until captured.
     */
    private float[] startPosition = new float[2];
    private ObjectAnimator flyOutAnimator;

    private boolean hasSavedPosition;
    private RocketAnimationListener rocketListener;

    /**
     * Height of the fire image from its layout params, read once in initViews.
     */
    private int fireHeight;

    private UserItemBean userHost;

    public interface RocketAnimationListener {
        void onRocketStart(UserItemBean userHost);
        void onRocketEnd(UserItemBean userHost);
    }

    /**
     * Created without a Looper argument, so it binds to the constructing thread's Looper. Every
     * message, whatever its code, spawns a batch of stars.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            spawnStars();
            super.handleMessage(msg);
        }
    };

    /**
     * Reschedules itself every 300 ms from construction until the view is detached. stop() cancels
     * only the rocket's flight and animations, not this loop.
     */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
            handler.postDelayed(this, 300);
        }
    };


    boolean ready = false;

    public NewConnectNetAniView(Context context) {

        this(context, null);
    }

    public NewConnectNetAniView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewConnectNetAniView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Must be set before initViews, because setupAnimations calls spawnStars, which builds
        // ImageViews from this field.
        this.context=context;
        initViews(context);
    }

    // ###########################################################

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.connect_net_ani_new, this, true);
        rocket = (NewRocketView) v.findViewById(R.id.connect_net_rocket);
        RelativeLayout.LayoutParams layoutParams= (LayoutParams) rocket.getLayoutParams();
        int[] uiWH = DensityUtil.getScreenSize(context);
        // Top margin is 60% of the screen size's second entry. For a 1920 px value, the rocket's
        // top sits 1152 px down.
        layoutParams.setMargins(0, (int) (uiWH[1]*0.6),0,0);
        rocket.setLayoutParams(layoutParams);
        fireHeight = ((RelativeLayout.LayoutParams)rocket.getFire().getLayoutParams()).height;
        // Built before layout, so the rocket's height is still 0 and the approach and fly-out
        // targets are 0 until capturePosition rebuilds them.
        setupAnimations();
        // Starts the star tick loop. Nothing else starts it, so once onDetachedFromWindow stops
        // it, it stays stopped.
        handler.post(tickRunnable);
    }

    public void start() {
        if (shakeSet == null) {
            setupAnimations();
        }

        launch();
        // Posted on the rocket, so stop() and hiding this view can drop it with removeCallbacks
        // before it runs.
        rocket.postDelayed(flight, launchDelayMs);
    }

    private final Runnable flight = new Runnable() {
        @Override
        public void run() {
            beginFlight();
        }
    };


    public void beginFlight() {
        // resetRocket already cancels the shake and puts out the flame, so the approach starts
        // from the saved position.
        resetRocket();
        shakeSet.cancel();
        approachAnimator.start();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        capturePosition();
    }

    public void capturePosition() {
        // Saves the position only once, and only when the rocket reports a non-zero x. The rebuild
        // then gives the approach and fly-out animators height-based targets. Example: for a 200
        // px rocket, the approach ends at translationY 100 and the fly-out at -1600.
        if (!hasSavedPosition && rocket.getX() != 0) {
            hasSavedPosition = true;
            startPosition[0] = rocket.getX();
            startPosition[1] = rocket.getY();
            setupAnimations();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the star tick loop and drops any queued tick message with code 0.
        handler.removeCallbacks(tickRunnable);
        handler.removeMessages(0);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Acts only once the start position is known, and only on this view's own visibility.
        // Hiding puts the rocket back and stops its animations and its pending flight.
        if (hasSavedPosition && changedView == this) {

            if (visibility != VISIBLE) {
                rocket.removeCallbacks(flight);
                resetRocket();
            }
        }
    }

    private void setupAnimations() {
        resetRocket();
        spawnStars();

        // translationX swings between +1 dp and -1 dp every 40 ms, and translationY between -1 dp
        // and +1 dp every 80 ms. Both reverse forever until the set is cancelled; at density 3
        // that is a 3 px jitter each way.
        ObjectAnimator shakeX = ObjectAnimator.ofFloat(rocket, "translationX",
                new float[]{DensityUtil.dpToPx(1f),-DensityUtil.dpToPx(1f)});
        shakeX.setDuration(40);
        shakeX.setRepeatCount(ObjectAnimator.INFINITE);
        shakeX.setRepeatMode(ObjectAnimator.REVERSE);

        ObjectAnimator shakeY = ObjectAnimator.ofFloat(rocket, "translationY",
                new float[]{-DensityUtil.dpToPx(1f), DensityUtil.dpToPx(1f)});
        shakeY.setDuration(80);
        shakeY.setRepeatCount(ObjectAnimator.INFINITE);
        shakeY.setRepeatMode(ObjectAnimator.REVERSE);

        shakeSet = new AnimatorSet();
        shakeSet
                .play(shakeX)
                .with(shakeY);

        // A single value is only an end point, so the animator starts from the rocket's
        // translationY at start time. The target uses the height at build time.
        approachAnimator = ObjectAnimator.ofFloat(rocket, "translationY",
                new float[]{(float)(rocket.getHeight()*0.5)});
        approachAnimator.setDuration(600);
        flyOutAnimator = ObjectAnimator.ofFloat(rocket, "translationY",
                new float[]{-rocket.getHeight() * 8});
        flyOutAnimator.addListener(new AnimatorEndAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (rocketListener != null) {
                    rocketListener.onRocketEnd(userHost);
                }
            }
        });


        flyOutAnimator.setDuration(400);
        // Second flight stage: the fly-out is chained to the approach's end, and the fire image
        // switches at the same moment.
        approachAnimator.addListener(new AnimatorEndAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                flyOutAnimator.start();
                rocket.showLaunchFire();
            }
        });

    }

    private void spawnStars() {

        Random r = new Random();
        // The bound is redrawn on every pass, so the loop runs only while i is below a fresh draw
        // of 1 to 5. Pass 0 always runs and pass 5 never does, giving 1 to 5 stars per call, with
        // fewer more likely.
        for (int i = 0; i < (r.nextInt(5) + 1); i++) {
            final ImageView iv = new ImageView(context);
            iv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            iv.setImageResource(R.drawable.start);
            // Decoded only to read its height, which starts the star just above the top of this
            // view.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.start);
            addView(iv);
            int[] uiWH = DensityUtil.getScreenSize(context);
            // x ranges from 1 to the screen width.
            float randomX = r.nextInt(uiWH[0]) + 1;
            iv.setX(randomX);
            iv.setTranslationY(-bitmap.getHeight());
            // Falls by the screen height over 600 ms, then removes itself, so finished stars do
            // not pile up as children.
            ObjectAnimator fly = ObjectAnimator.ofFloat(iv, "translationY",
                    uiWH[1]);
            fly.setDuration(600);
            fly.addListener(new AnimatorEndAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    removeView(iv);
                }
            });
            fly.start();
        }
    }

    public void resetRocket() {
        // Restoring the captured position clears any translation left by the shake or flight.
        // Before capture, this moves the rocket to (0, 0).
        rocket.setY(startPosition[1]);
        rocket.setX(startPosition[0]);
        cancelAnimations();
    }

    private void cancelAnimations() {
        if (shakeSet != null) {
            shakeSet.cancel();
        }
        if (flyOutAnimator != null) {
            flyOutAnimator.cancel();
        }

        // Because the flame stops here, every reset puts it out, including the one at the start of
        // beginFlight.
        rocket.stopFlame();
    }

    public void launch() {
        if (shakeSet == null) {
            setupAnimations();
        }

        // Reset first, so a repeated launch begins from the saved position with any running shake
        // or fly-out cancelled.
        resetRocket();

        rocket.startFlame();

        shakeSet.start();

        if (rocketListener != null) {
            // userHost is whatever setUserHost last stored, and is null if it was never called.
            rocketListener.onRocketStart(userHost);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public void setRocketAnimationListener(RocketAnimationListener rocketListener) {
        this.rocketListener = rocketListener;
    }

    public void setUserHost(UserItemBean userHost) {
        this.userHost = userHost;
    }

    public void stop() {
        // Drops a pending flight and stops the shake, fly-out and flame; the rocket is not moved
        // back.
        rocket.removeCallbacks(flight);
        cancelAnimations();
    }
    private Context context;
}
