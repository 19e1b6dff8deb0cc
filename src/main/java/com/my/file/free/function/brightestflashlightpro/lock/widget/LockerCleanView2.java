/*
 * Draws a full-screen cleaning animation and then reveals the result views inflated into this
 * layout. A single 25-second progress animator moves progress from 0 to 150, and each update
 * triggers a redraw. dispatchDraw picks a phase from that value: colored particles and recently
 * used app icons fly along curves into a bucket, the bucket sways, and then a gradient, check
 * mark, text and stars fade in over the child views. App icons are loaded on a background thread
 * when the animator starts and handed back through post. When the animator ends or is cancelled,
 * release removes the view and unregisters from EventBus; back-press and light-level events cancel
 * it after a short delay.
 */
package com.my.file.free.function.brightestflashlightpro.lock.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.brightestflashlightpro.event.BackPressEvent;
import com.my.file.free.function.brightestflashlightpro.event.LightLevelEvent;
import com.my.file.free.function.brightestflashlightpro.lock.clean.CleanAdView;
import com.my.file.free.function.brightestflashlightpro.lock.clean.CleanResultManager;
import com.my.file.free.function.brightestflashlightpro.lock.util.AppUsageHelper;
import com.my.file.free.function.brightestflashlightpro.lock.util.AppUsageInfo;
import com.my.file.free.function.brightestflashlightpro.ui.setting.speedup.view.CleanResultView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.SmartLockerFragment;
import unnamed.DisplayUtil;

public class LockerCleanView2 extends RelativeLayout {
    private ArrayList<Drawable> appIcons;
    /**
     * Keyed by the same index as appIcons. Replaced on the UI thread each time icons are reloaded,
     * and null until the first load completes.
     */
    private SparseArray<AppIconParticle> appIconParticles;
    /**
     * Plays progressAnimator and swayAnimator together, so one start call drives both.
     */
    private AnimatorSet animatorSet;
    /**
     * Receives the progress animator's start and end callbacks. finishWithDelay clears it after
     * cancelling.
     */
    private Animator.AnimatorListener animatorListener;
    private Drawable bucketCover;
    private Drawable bucketEmpty;
    private Drawable bucketFull;
    /**
     * Cached from resultManager on demand. Fetched again while either cached view is still null.
     */
    CleanAdView cleanAdView;
    private String cleanedUpText;
    CleanResultView cleanResultView;
    private LinearGradient gradient;
    @ColorInt
    private final int gradientStartColor;
    private Interpolator interpolator;
    /**
     * Keys 0 to 11 match the indexes of particleDrawables, so drawParticles pairs drawable i with
     * particle i.
     */
    private SparseArray<ColorParticle> particles;
    /**
     * Linear from 0 to 150 over 25 s. Each unit is about 167 ms, and the phase thresholds in
     * dispatchDraw are given in these units.
     */
    private ValueAnimator progressAnimator;
    ViewStub resultStub;
    private CleanResultManager resultManager;
    private Paint shaderPaint;
    private Drawable star;
    private ValueAnimator swayAnimator;
    /**
     * Set only on ACTION_DOWN, so every later event in the gesture is tested against the down
     * position.
     */
    private float touchRawX;
    private float touchRawY;
    private static final Random random = new Random();
    /**
     * Degrees applied to the bucket and its cover in drawBucket. It is updated without
     * invalidating, so it appears only on frames that progress updates request.
     */
    private int swayAngle = 0;
    private int alpha = 255;
    private Paint strokePaint = null;
    private Path path = null;
    private SmartLockerFragment fragment;
    /**
     * Ensures attachFragment runs once per run. startAnimation resets it.
     */
    boolean fragmentLoaded;

    @ColorInt
    private final int gradientEndColor = 0xFF65BCFF;
    private ArrayList<Drawable> particleDrawables;
    private Drawable particleDrawable;
    private float progress;
    /**
     * Where the bucket starts in drawParticles before it slides down to bucketPos.
     */
    private PointF startPoint = new PointF();
    private PointF bucketPos = new PointF();
    /**
     * Anchor for the check mark, text and stars in drawFinalFrame. It is placed one bucket width
     * to the left of the bucket and half a bucket width above it.
     */
    private PointF textPos = new PointF();
    /**
     * Reused by isTouchInside so that touch tests do not allocate.
     */
    private Rect touchRect;
    private int[] screenLocation;
    private int iconSize;

    /**
     * All three constructors set the same defaults before initViews. The lists and the particle
     * array must exist first, because initViews fills them.
     */
    public LockerCleanView2(Context context) {
        super(context);
        this.gradientStartColor = 0xFF021A7E;
        this.fragmentLoaded = false;
        this.touchRect = null;
        this.screenLocation = null;
        this.iconSize = DisplayUtil.dpToPx(this.getContext(), 48.0f);
        this.cleanedUpText = "";
        this.appIcons = new ArrayList<Drawable>();
        this.particleDrawables = new ArrayList<Drawable>();
        this.particles = new SparseArray<ColorParticle>(12);
        this.interpolator = new AccelerateInterpolator();
        this.initViews();
    }

    public LockerCleanView2(final Context context, final AttributeSet set) {
        super(context, set);
        this.gradientStartColor = 0xFF021A7E;
        this.fragmentLoaded = false;
        this.touchRect = null;
        this.screenLocation = null;
        this.iconSize = DisplayUtil.dpToPx(this.getContext(), 48.0f);
        this.cleanedUpText = "";
        this.appIcons = new ArrayList<Drawable>();
        this.particleDrawables = new ArrayList<Drawable>();
        this.particles = new SparseArray<ColorParticle>(12);
        this.interpolator = new AccelerateInterpolator();
        this.initViews();
    }

    public LockerCleanView2(final Context context, final AttributeSet set, final int n) {
        super(context, set, n);
        this.gradientStartColor = 0xFF021A7E;
        this.fragmentLoaded = false;
        this.touchRect = null;
        this.screenLocation = null;
        this.iconSize = DisplayUtil.dpToPx(this.getContext(), 48.0f);
        this.cleanedUpText = "";
        this.appIcons = new ArrayList<Drawable>();
        this.particleDrawables = new ArrayList<Drawable>();
        this.particles = new SparseArray<ColorParticle>(12);
        this.interpolator = new AccelerateInterpolator();
        this.initViews();
    }

    /**
     * Set this before startAnimation, or the start callback is missed.
     */
    public void setAnimatorListener(final Animator.AnimatorListener animatorListener) {
        this.animatorListener = animatorListener;
    }

    /**
     * Inflation must come before initAnimators, which looks up the result stub among the inflated
     * children. The EventBus registration made here is undone in release.
     */
    private void initViews() {
        inflate(this.getContext(), R.layout.lock_clean_view_2, this);
        this.initAnimators();
        EventBus.getDefault().register(this);
    }

    private void initAnimators() {
        this.resultStub = (ViewStub) this.findViewById(R.id.locker_clean_result_stub_new);
        if (this.resultManager == null) {
            // Created only once, so a second call keeps the existing manager.
            this.resultManager = new CleanResultManager(this, this.resultStub);
        }
        (this.strokePaint = new Paint()).setAlpha(255);
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setColor(-1);
        this.strokePaint.setStrokeWidth((float) DisplayUtil.dpToPx(this.getContext(), 8.0f));
        this.strokePaint.setStyle(Paint.Style.STROKE);
        // Vertical gradient across the whole screen height at its horizontal center. Because it is
        // set here, onSizeChanged never replaces it.
        this.gradient = new LinearGradient((float) (DisplayUtil.getScreenWidth(this.getContext()) / 2), 0.0f, (float) (DisplayUtil.getScreenWidth(this.getContext()) / 2), (float) DisplayUtil.getScreenHeight(this.getContext()), -16639362, -10109697, Shader.TileMode.CLAMP);
        (this.shaderPaint = new Paint(1)).setStyle(Paint.Style.FILL_AND_STROKE);
        this.shaderPaint.setShader(this.gradient);
        this.animatorSet = new AnimatorSet();
        (this.progressAnimator = ValueAnimator.ofFloat(new float[]{0.0f, 150f})).setDuration(25000L);
        // A null interpolator makes the animator linear, so progress grows evenly with time.
        this.progressAnimator.setInterpolator(null);
        this.progressAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(final Animator animator) {
                super.onAnimationStart(animator);
                // Captured on the UI thread so the worker thread does not touch the view to get
                // it.
                final Context context = LockerCleanView2.this.getContext();
                // Load icons of recently used apps off the UI thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final List<AppUsageInfo> usageList = AppUsageHelper.getInstance(context).getUsageList(6);
                        // Caps the icons at 12, and fewer are loaded when the usage list is
                        // shorter.
                        final int min = Math.min(12, usageList.size());
                        final ArrayList<Drawable> list = new ArrayList<Drawable>();
                        final PackageManager packageManager = TheApplication.getAppContext().getPackageManager();
                        for (int i = 0; i < min; ++i) {
                            try {
                                final Drawable applicationIcon = packageManager.getApplicationIcon(usageList.get(i).packageName);
                                if (applicationIcon != null) {
                                    // Centered on the origin, so translating the canvas to a point
                                    // centers the icon there. At 48dp and a density of 3 the
                                    // bounds span from -72 to 72 px.
                                    applicationIcon.setBounds(-LockerCleanView2.this.iconSize / 2, -LockerCleanView2.this.iconSize / 2, LockerCleanView2.this.iconSize / 2, LockerCleanView2.this.iconSize / 2);
                                    list.add(applicationIcon);
                                }
                            } catch (final PackageManager.NameNotFoundException ex) {
                                // A package that no longer exists is skipped, and the loop moves
                                // on to the next one.
                                ex.printStackTrace();
                            }
                        }
                        // Hands the list back to the UI thread, which also runs dispatchDraw. The
                        // particles are created before the icons are added, so no frame sees icons
                        // without a particle array.
                        LockerCleanView2.this.post(new Runnable() {
                            @Override
                            public void run() {
                                LockerCleanView2.this.createAppIconParticles(list);
                                LockerCleanView2.this.appIcons.clear();
                                LockerCleanView2.this.appIcons.addAll(list);
                            }
                        });
                    }
                }).start();
                // Hides any earlier result when a new run begins.
                LockerCleanView2.this.resultManager.hideResult();
                if (LockerCleanView2.this.animatorListener != null) {
                    LockerCleanView2.this.animatorListener.onAnimationStart(animator);
                }
            }

            // Also runs when the animator is cancelled, because ValueAnimator reports end after
            // cancel. Both finishing paths therefore reach release.
            public void onAnimationEnd(final Animator animator) {
                super.onAnimationEnd(animator);
                if (LockerCleanView2.this.animatorListener != null) {
                    LockerCleanView2.this.animatorListener.onAnimationEnd(animator);
                }
                LockerCleanView2.this.release();
            }
        });
        this.progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                // Setting progress and invalidating is the only thing that drives redraws during
                // the animation.
                LockerCleanView2.this.progress = (Float) valueAnimator.getAnimatedValue();
                LockerCleanView2.this.invalidate();
            }
        });
        (this.swayAnimator = ValueAnimator.ofInt(new int[]{-3, 3, -3, 3, -3, 3, -3, 3, -3, 3, -3, 3, -3, 3, -3, 3, 0})).setDuration(2000L);
        this.swayAnimator.setInterpolator(new LinearInterpolator());
        this.swayAnimator.setStartDelay(5000L);
        this.swayAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                LockerCleanView2.this.swayAngle = (Integer) valueAnimator.getAnimatedValue();
            }
        });
        // Both children start at once, and the sway's own start delay staggers it.
        this.animatorSet.playTogether(new Animator[]{this.progressAnimator, this.swayAnimator});
        this.bucketFull = this.getResources().getDrawable(R.drawable.ic_lock_clean_bucket_full);
        this.bucketFull.setBounds(-this.bucketFull.getIntrinsicWidth() / 2, -this.bucketFull.getIntrinsicHeight() / 2, this.bucketFull.getIntrinsicWidth() / 2, this.bucketFull.getIntrinsicHeight() / 2);
        this.bucketEmpty = this.getResources().getDrawable(R.drawable.ic_lock_clean_bucket_empty);
        this.bucketEmpty.setBounds(-this.bucketEmpty.getIntrinsicWidth() / 2, -this.bucketEmpty.getIntrinsicHeight() / 2, this.bucketEmpty.getIntrinsicWidth() / 2, this.bucketEmpty.getIntrinsicHeight() / 2);
        final int dpToPx = DisplayUtil.dpToPx(this.getContext(), 2.0f);
        this.bucketCover = this.getResources().getDrawable(R.drawable.ic_lock_clean_cover);
        // Same width as its intrinsic size, but shifted up by half the empty bucket's height plus
        // 2dp. Drawn at the bucket's origin, it therefore sits on the bucket's top edge.
        this.bucketCover.setBounds(-this.bucketCover.getIntrinsicWidth() / 2, -this.bucketCover.getIntrinsicHeight() / 2 - this.bucketEmpty.getIntrinsicHeight() / 2 - dpToPx, this.bucketCover.getIntrinsicWidth() / 2, this.bucketCover.getIntrinsicHeight() / 2 - this.bucketEmpty.getIntrinsicHeight() / 2 - dpToPx);
        this.star = this.getResources().getDrawable(R.drawable.ic_lock_clean_star);
        this.star.setBounds(-this.star.getIntrinsicWidth() / 2, -this.star.getIntrinsicHeight() / 2, this.star.getIntrinsicWidth() / 2, this.star.getIntrinsicHeight() / 2);
        this.cleanedUpText = this.getResources().getString(R.string.cleaned_up);
        // Runs while bucketPos is still zero, so createColorParticle fills in a fallback at screen
        // height minus 218dp. The color particles therefore aim at that y, which is the same as
        // startPoint, not the 178dp value set below.
        this.initParticles();
        this.startPoint.x = (float) (DisplayUtil.getScreenWidth(this.getContext()) / 2);
        // The bucket starts 40dp higher than bucketPos and slides down during the first half of
        // drawParticles.
        this.startPoint.y = (float) (DisplayUtil.getScreenHeight(this.getContext()) - DisplayUtil.dpToPx(this.getContext(), 218.0f));
        this.bucketPos.x = (float) (DisplayUtil.getScreenWidth(this.getContext()) / 2);
        this.bucketPos.y = (float) (DisplayUtil.getScreenHeight(this.getContext()) - DisplayUtil.dpToPx(this.getContext(), 178.0f));
        this.textPos.x = this.bucketPos.x - this.bucketFull.getIntrinsicWidth();
        this.textPos.y = this.bucketPos.y - this.bucketFull.getIntrinsicWidth() / 2;
    }

    /**
     * Does nothing until the view is attached to a parent and setFragment has been called.
     * dispatchDraw calls it once when the result first becomes visible.
     */
    public void attachFragment() {
        if (this.getParent() == null || this.fragment == null) {
            return;
        }
        this.resultManager.showResult(this.fragment.getHeaderProgress());
    }

    /**
     * Three rounds of four colors make 12 drawables. Dividing the bounds by i + 2 gives full size
     * in round 0, two thirds in round 1 and half in round 2. For a 30 px drawable the bounds are
     * ±15, ±10 and ±7 px.
     */
    private void initParticles() {
        for (int i = 0; i < 3; ++i) {
            this.particleDrawable = this.getResources().getDrawable(R.drawable.ic_lock_clean_red);
            this.particleDrawable.setBounds(-this.particleDrawable.getIntrinsicWidth() / (i + 2), -this.particleDrawable.getIntrinsicHeight() / (i + 2), this.particleDrawable.getIntrinsicWidth() / (i + 2), this.particleDrawable.getIntrinsicHeight() / (i + 2));
            this.particleDrawables.add(this.particleDrawable);
            // With n2 = 12, keys 0 to 6 start in the upper band and keys 7 to 11 start lower, as
            // createColorParticle decides.
            this.particles.put(i * 4, this.createColorParticle(i * 4, 12));
            this.particleDrawable = this.getResources().getDrawable(R.drawable.ic_lock_clean_green);
            this.particleDrawable.setBounds(-this.particleDrawable.getIntrinsicWidth() / (i + 2), -this.particleDrawable.getIntrinsicHeight() / (i + 2), this.particleDrawable.getIntrinsicWidth() / (i + 2), this.particleDrawable.getIntrinsicHeight() / (i + 2));
            this.particleDrawables.add(this.particleDrawable);
            this.particles.put(i * 4 + 1, this.createColorParticle(i * 4 + 1, 12));
            this.particleDrawable = this.getResources().getDrawable(R.drawable.ic_lock_clean_orange);
            this.particleDrawable.setBounds(-this.particleDrawable.getIntrinsicWidth() / (i + 2), -this.particleDrawable.getIntrinsicHeight() / (i + 2), this.particleDrawable.getIntrinsicWidth() / (i + 2), this.particleDrawable.getIntrinsicHeight() / (i + 2));
            this.particleDrawables.add(this.particleDrawable);
            this.particles.put(i * 4 + 2, this.createColorParticle(i * 4 + 2, 12));
            this.particleDrawable = this.getResources().getDrawable(R.drawable.ic_lock_clean_purple);
            this.particleDrawable.setBounds(-this.particleDrawable.getIntrinsicWidth() / (i + 2), -this.particleDrawable.getIntrinsicHeight() / (i + 2), this.particleDrawable.getIntrinsicWidth() / (i + 2), this.particleDrawable.getIntrinsicHeight() / (i + 2));
            this.particleDrawables.add(this.particleDrawable);
            this.particles.put(i * 4 + 3, this.createColorParticle(i * 4 + 3, 12));
        }
    }

    /**
     * Only a fallback: initAnimators always sets the gradient first, so this branch needs gradient
     * to be null.
     */
    protected void onSizeChanged(final int n, final int n2, final int n3, final int n4) {
        super.onSizeChanged(n, n2, n3, n4);
        if (this.gradient == null) {
            this.gradient = new LinearGradient(n / 2.0f, 0.0f, n / 2.0f, (float) n2, -16639362, -10109697, Shader.TileMode.CLAMP);
        }
    }

    public void setup(final ViewGroup viewGroup) {
        // The -1 values are MATCH_PARENT, so the view fills the parent.
        viewGroup.addView(this, new FrameLayout.LayoutParams(-1, -1));
    }

    /**
     * Called from the animator's end callback. The paints and path are nulled, and dispatchDraw
     * and drawFinalFrame recreate them if another frame is drawn.
     */
    public void release() {
        if (this.resultManager != null) {
            this.resultManager.release();
        }
        if (this.strokePaint != null) {
            this.strokePaint = null;
        }
        if (this.shaderPaint != null) {
            this.shaderPaint = null;
        }
        if (this.path != null) {
            this.path.reset();
            this.path = null;
        }
        if (this.animatorSet != null && this.animatorSet.isRunning()) {
            this.animatorSet.cancel();
        }
        if (this.progressAnimator != null && this.progressAnimator.isRunning()) {
            this.progressAnimator.cancel();
        }
        // Detaches itself, so the caller does not need to remove the view.
        if (this.getParent() != null && this.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.getParent()).removeView(this);
        }
        EventBus.getDefault().unregister(this);
    }

    public boolean dispatchTouchEvent(final MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Raw coordinates are used because isTouchInside compares them with on-screen
                // locations. They are truncated to whole pixels.
                this.touchRawX = (int) motionEvent.getRawX();
                this.touchRawY = (int) motionEvent.getRawY();
                break;
            }
        }
        if (this.cleanResultView == null || this.cleanAdView == null) {
            this.cleanResultView = this.resultManager.getResultView();
            this.cleanAdView = this.resultManager.getAdView();
        }
        // Only touches on the result or ad view are passed on; all others are consumed
        return (this.cleanResultView == null || !this.isTouchInside(this.cleanResultView)) && (this.cleanAdView == null || !this.isTouchInside(this.cleanAdView)) || super.dispatchTouchEvent(motionEvent);
    }

    /**
     * Builds the view's on-screen rectangle from its measured size and checks the down point
     * against it. For a view at (0, 600) measuring 1080 by 400, a touch at (540, 800) is inside,
     * while one at (540, 1000) is not, because the bottom edge is excluded.
     */
    private boolean isTouchInside(final View view) {
        boolean contains = false;
        if (view != null) {
            final int n = (int) this.touchRawX;
            final int n2 = (int) this.touchRawY;
            if (this.touchRect == null) {
                this.touchRect = new Rect();
            }
            if (this.screenLocation == null) {
                this.screenLocation = new int[2];
            }
            view.getLocationOnScreen(this.screenLocation);
            this.touchRect.set(this.screenLocation[0], this.screenLocation[1], this.screenLocation[0] + view.getMeasuredWidth(), this.screenLocation[1] + view.getMeasuredHeight());
            contains = this.touchRect.contains(n, n2);
        }
        return contains;
    }

    /**
     * Any light-level event ends the run, whatever the progress.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCleanCloseEvent(final LightLevelEvent lightLevelEvent) {
        this.finishWithDelay();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackPressedEvent(final BackPressEvent backPressEvent) {
        // Above 70 the result is fully shown: min in dispatchDraw reaches 1 there, about 11.7 s
        // into the run. Earlier back presses are ignored.
        if (this.progress > 70.0f) {
            this.finishWithDelay();
        }
    }

    public void startAnimation() {
        // Lets a new run attach the result again.
        this.fragmentLoaded = false;
        this.animatorSet.start();
    }

    public boolean isAnimating() {
        // Only the progress animator is checked, so the sway animator may still be waiting or
        // running when this returns false.
        return this.progressAnimator != null && this.progressAnimator.isRunning();
    }

    /**
     * Cancels after 500 ms, but only if the set is still running. Repeated calls post repeated
     * checks, and the later ones find nothing to cancel.
     */
    public void finishWithDelay() {
        TheApplication.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (LockerCleanView2.this.animatorSet != null && LockerCleanView2.this.animatorSet.isRunning()) {
                    LockerCleanView2.this.animatorSet.cancel();
                    LockerCleanView2.this.animatorListener = null;
                }
            }
        }, 500L);
    }

    // progress runs 0..150: particles fall into the bucket, the bucket sways, then the result is shown
    protected void dispatchDraw(final Canvas canvas) {
        // The first save is undone at the end of this method, and the second after the background
        // fill.
        canvas.save();
        canvas.save();
        this.alpha = 255;
        // Fades the background in over progress 0 to 2 and out over 149 to 150. For example,
        // progress 1 gives alpha 127, and progress 149.5 also gives 127.
        if (this.progress <= 2.0f) {
            this.alpha = (int) (this.progress / 2.0f * 255.0f);
        } else if (this.progress >= 149.0f) {
            this.alpha = (int) ((150f - this.progress) / 1.0f * 255.0f);
        }
        canvas.drawColor(Color.argb(this.alpha, 101, 188, 255));
        canvas.restore();
        // Three phases. Below 30, t = progress / 30. From 30 to 55, t = (progress - 30) / 25, so
        // progress 42.5 gives drawBucket 0.5. Up to 150 the final frame is drawn.
        if (this.progress < 30.0f) {
            this.drawParticles(canvas, this.progress / 30.0f);
        } else if (this.progress < 55.0f) {
            this.drawBucket(canvas, (this.progress - 30.0f) / 25.0f);
        } else if (this.progress < 150.0f) {
            // Ramps from 0 to 1 over progress 55 to 70. Progress 62.5 gives 0.5.
            final float min = Math.min(1.0f, (this.progress - 55.0f) / 15.0f);
            final int save = canvas.save();
            // The gradient shows once min passes 0.3, at progress 59.5. Its alpha is (min - 0.3) *
            // 255 / 0.7, so min 0.65 gives 127.
            if (min > 0.3f) {
                if (this.shaderPaint == null) {
                    (this.shaderPaint = new Paint(1)).setStyle(Paint.Style.FILL_AND_STROKE);
                    this.shaderPaint.setShader(this.gradient);
                }
                this.shaderPaint.setAlpha((int) ((min - 0.3f) * 255.0f / 0.7f));
                canvas.drawPaint(this.shaderPaint);
            }
            canvas.restoreToCount(save);
            // The child result views are drawn only from progress 70 on, and before that only the
            // custom drawing is visible.
            if (min >= 1.0f) {
                canvas.save();
                // Evaluates to textPos.y * 0.5 plus 10dp. This puts the result content 10dp below
                // where the final frame's check mark settles.
                final float n = -this.textPos.y * 0.5f + this.textPos.y + DisplayUtil.dpToPx(this.getContext(), 10.0f);
                if (!this.fragmentLoaded) {
                    this.attachFragment();
                    this.fragmentLoaded = true;
                }
                super.dispatchDraw(canvas);
                // Applied to both views on every frame with the same value, once both have been
                // fetched.
                this.setContentTranslation(n);
                canvas.restore();
            }
            // Drawn after the children so that the check mark, text and stars appear on top of
            // them.
            this.drawFinalFrame(canvas, min);
        }
        canvas.restore();
    }

    private void setContentTranslation(final float translationY) {
        // Looks the views up again while either is still missing.
        if (this.cleanResultView == null || this.cleanAdView == null) {
            this.cleanResultView = this.resultManager.getResultView();
            this.cleanAdView = this.resultManager.getAdView();
        }
        if (this.cleanResultView != null) {
            this.cleanResultView.setTranslationY(translationY);
        }
        if (this.cleanAdView != null) {
            this.cleanAdView.setTranslationY(translationY);
        }
    }

    /**
     * The bucket and cover turn in opposite directions around the same pivot, a quarter cover
     * width left of center and 5dp less than half the bucket's height above it. The full bucket
     * switches to the empty one when n passes 0.85, at progress 51.25.
     */
    private void drawBucket(final Canvas canvas, final float n) {
        final int n2 = this.bucketCover.getIntrinsicWidth() / 4;
        final int n3 = this.bucketFull.getIntrinsicHeight() / 2 - DisplayUtil.dpToPx(this.getContext(), 5.0f);
        canvas.save();
        canvas.translate(this.bucketPos.x, this.bucketPos.y);
        canvas.rotate((float) this.swayAngle, (float) (-n2), (float) (-n3));
        if (n > 0.85f) {
            this.bucketEmpty.setAlpha(255);
            this.bucketEmpty.draw(canvas);
        } else {
            this.bucketFull.setAlpha(255);
            this.bucketFull.draw(canvas);
        }
        canvas.restore();
        canvas.save();
        canvas.translate(this.bucketPos.x, this.bucketPos.y);
        canvas.rotate((float) (-this.swayAngle), (float) (-n2), (float) (-n3));
        this.bucketCover.setAlpha(255);
        this.bucketCover.draw(canvas);
        canvas.restore();
    }

    /**
     * n is min from dispatchDraw, running from 0 to 1. The bucket fades from 255 to 0 over n 0 to
     * 0.3, so n = 0.15 gives 127. Star alpha pulses 100 to 255 at n 0.1, back to 100 at 0.2, then
     * to 255 at 0.3, and stays 255 after that.
     */
    private void drawFinalFrame(final Canvas canvas, final float n) {
        int n2 = 0;
        if (n < 0.3f) {
            n2 = (int) (255.0f * (0.3f - n) / 0.3f);
        }
        int n3 = 255;
        if (n < 0.1f) {
            n3 = (int) (155.0f * n / 0.1f) + 100;
        } else if (n < 0.2f) {
            n3 = (int) (155.0f * (0.2f - n) / 0.1f) + 100;
        } else if (n < 0.3f) {
            n3 = (int) (155.0f * (n - 0.2f) / 0.1f) + 100;
        }
        float n4 = 0.0f;
        if (n > 0.3f) {
            // Lifts the whole group after n 0.3, by up to half of textPos.y, a cap reached at n
            // 0.8. With textPos.y = 1000 and n = 0.5, the shift is -200.
            n4 = -this.textPos.y * Math.min(0.5f, n - 0.3f);
        }
        canvas.save();
        canvas.translate(this.bucketPos.x, this.bucketPos.y);
        this.bucketEmpty.setAlpha(n2);
        this.bucketEmpty.draw(canvas);
        this.bucketCover.setAlpha(n2);
        this.bucketCover.draw(canvas);
        canvas.restore();
        final float textPos = this.textPos.x;
        final float textPos2 = this.textPos.y;
        final float n5 = n4;
        // n7 is 40dp and n8 is 20dp, so n9 is 10dp and n10 is 15dp. These size the check mark's
        // arms and the offsets below.
        final float n7 = (float) DisplayUtil.dpToPx(this.getContext(), 40.0f);
        final float n8 = (float) DisplayUtil.dpToPx(this.getContext(), 20.0f);
        final float n9 = (n7 - n8) / 2.0f;
        final float n10 = n9 * 3.0f / 2.0f;
        canvas.save();
        if (this.path == null) {
            this.path = new Path();
        }
        if (this.strokePaint == null) {
            (this.strokePaint = new Paint()).setAlpha(255);
            this.strokePaint.setAntiAlias(true);
            this.strokePaint.setColor(-1);
            this.strokePaint.setStrokeWidth((float) DisplayUtil.dpToPx(this.getContext(), 8.0f));
        }
        // Used as an offset on the path's end points, not as the paint's width. It goes from 10dp
        // at n = 0 to -5dp at n = 0.2, then back to 0 at n = 0.3, and stays 0 afterward.
        float strokeWidth = 0.0f;
        if (n <= 0.2f) {
            strokeWidth = n9 - n10 * n / 0.2f;
        } else if (n < 0.3f) {
            strokeWidth = (n9 - n10) * (0.3f - n) / 0.1f;
        }
        // Reapplied on every frame because the text drawing below leaves the shared paint with a
        // fill style, a 1dp width and a different alpha.
        this.strokePaint.setStrokeWidth((float) DisplayUtil.dpToPx(this.getContext(), 8.0f));
        this.strokePaint.setAlpha(255);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.path.reset();
        // A check mark with its corner at the origin: a short arm up to the left and a longer arm
        // up to the right. The offset stretches or shrinks both arms during the first 0.3 of n.
        this.path.moveTo(-n8 - strokeWidth, -n8 - strokeWidth);
        this.path.lineTo(0.0f, 0.0f);
        this.path.lineTo(n7 - strokeWidth, -n7 + strokeWidth);
        canvas.translate(textPos, textPos2 + n5);
        canvas.drawPath(this.path, this.strokePaint);
        canvas.restore();
        canvas.save();
        // The text sits 40dp plus one star width right of the corner and 20dp above it. Its alpha
        // is 255 - n2, so it fades in as the bucket fades out.
        canvas.translate(textPos + n7 + this.star.getIntrinsicWidth(), textPos2 + n5 - n8);
        this.strokePaint.setAlpha(255 - n2);
        this.strokePaint.setStyle(Paint.Style.FILL);
        this.strokePaint.setStrokeWidth((float) DisplayUtil.dpToPx(this.getContext(), 1.0f));
        this.strokePaint.setTextSize((float) DisplayUtil.dpToPxFloor(this.getContext(), 20.0f));
        canvas.drawText(this.cleanedUpText, 0.0f, 0.0f, this.strokePaint);
        canvas.restore();
        canvas.save();
        // All three stars share the pulse alpha n3 and differ only in position and scale: 0.9, 0.6
        // and full size.
        canvas.translate(textPos + this.bucketFull.getIntrinsicWidth() / 2, textPos2 + n5 + this.star.getIntrinsicWidth() / 4);
        canvas.scale(0.9f, 0.9f);
        this.star.setAlpha(n3);
        this.star.draw(canvas);
        canvas.restore();
        canvas.save();
        canvas.translate(textPos + n7 + this.star.getIntrinsicWidth() / 2 - DisplayUtil.dpToPx(this.getContext(), 4.0f), textPos2 + n5 - n7 - this.star.getIntrinsicWidth() / 2);
        canvas.scale(0.6f, 0.6f);
        this.star.setAlpha(n3);
        this.star.draw(canvas);
        canvas.restore();
        canvas.save();
        canvas.translate(textPos - n8 - this.star.getIntrinsicWidth(), textPos2 + n5 - n8 - this.star.getIntrinsicWidth() / 2);
        this.star.setAlpha(n3);
        this.star.draw(canvas);
        canvas.restore();
    }

    /**
     * Linear blend from n toward n2 by fraction n3. For example, lerp(1, 0.4, 0.5) gives 0.7.
     */
    private float lerp(final float n, final float n2, final float n3) {
        return (n2 - n) * n3 + n;
    }

    private int interpolateAlpha(final float n, final float n2, final float n3) {
        // Scales easeAlpha's 0 to 1 result to 0 to 255 and truncates. A result of 0.75 gives 191.
        return (int) (255.0f * easeAlpha(n, n2, n3));
    }

    // Fades from n to 1 over the first 10%, stays at 1, then fades to n2 over the last 10%
    private float easeAlpha(float n, final float n2, final float n3) {
        // For example, with n = 0.5 and n3 = 0.05 the result is 0.75. With n2 = 0.2 and n3 = 0.95
        // it is 0.6.
        float n4 = 1.0f;
        if (n3 < 0.1f) {
            n4 = n3 * (1.0f - n) / 0.1f + n;
        } else if (!(n3 < 0.9f)) {
            n4 = (1.0f - n3) * (1.0f - n2) / 0.1f + n2;
        }
        return n4;
    }

    /**
     * interpolation runs from 0 to 1 over progress 0 to 30. A particle is drawn only while
     * interpolation lies in (startTime, endTime]. Its local fraction goes through the accelerate
     * interpolator, which sets its curve position, its scale from lerp and its alpha from
     * easeAlpha.
     */
    private void drawParticles(final Canvas canvas, float interpolation) {
        canvas.save();
        for (int size = this.particleDrawables.size(), i = 0; i < size; ++i) {
            final Drawable drawable = this.particleDrawables.get(i);
            if (drawable != null) {
                final ColorParticle colorParticle = this.particles.get(i);
                if (colorParticle != null && colorParticle.startTime < interpolation && colorParticle.endTime >= interpolation) {
                    final float eased = this.interpolator.getInterpolation(colorParticle.normalize(interpolation));
                    canvas.save();
                    final PointF bezierPoint = this.bezierPoint(eased, colorParticle.startPos, colorParticle.endPos);
                    canvas.translate(bezierPoint.x, bezierPoint.y);
                    final float lerp = this.lerp(colorParticle.startScale, colorParticle.endScale, eased);
                    canvas.scale(lerp, lerp);
                    canvas.rotate((float) colorParticle.rotation);
                    drawable.setAlpha(this.interpolateAlpha(colorParticle.startAlpha, colorParticle.endAlpha, eased));
                    drawable.draw(canvas);
                    canvas.restore();
                }
            }
        }
        // App icons follow the same rules, with particles looked up by list index.
        // appIconParticles is non-null whenever appIcons has entries, because both are set in the
        // same posted task.
        for (int size2 = this.appIcons.size(), j = 0; j < size2; ++j) {
            final Drawable drawable2 = this.appIcons.get(j);
            if (drawable2 != null) {
                final AppIconParticle appIconParticle = this.appIconParticles.get(j);
                if (appIconParticle != null && appIconParticle.startTime < interpolation && appIconParticle.endTime >= interpolation) {
                    final float interpolation2 = this.interpolator.getInterpolation(appIconParticle.normalize(interpolation));
                    canvas.save();
                    final PointF bezierPoint2 = this.bezierPoint(interpolation2, appIconParticle.startPos, appIconParticle.endPos);
                    canvas.translate(bezierPoint2.x, bezierPoint2.y);
                    final float lerp2 = this.lerp(appIconParticle.startScale, appIconParticle.endScale, interpolation2);
                    canvas.scale(lerp2, lerp2);
                    canvas.rotate((float) appIconParticle.rotation);
                    drawable2.setAlpha(this.interpolateAlpha(appIconParticle.startAlpha, appIconParticle.endAlpha, interpolation2));
                    drawable2.draw(canvas);
                    canvas.restore();
                }
            }
        }
        canvas.restore();
        canvas.save();
        // The bucket slides from startPoint.y to bucketPos.y during interpolation 0 to 0.5
        // (progress 0 to 15), then stays put.
        final float n = this.bucketPos.y - this.startPoint.y;
        canvas.translate(this.bucketPos.x, this.startPoint.y + n * Math.min(interpolation * 2.0f, 1.0f));
        this.bucketFull.setAlpha(255);
        this.bucketFull.draw(canvas);
        canvas.restore();
        final int n2 = this.bucketCover.getIntrinsicWidth() / 2;
        final int n3 = this.bucketFull.getIntrinsicHeight() / 2 - DisplayUtil.dpToPx(this.getContext(), 5.0f);
        int n4;
        // The cover angle rises to 119 degrees at 0.7, then falls as 400 * (1 - t) back to 0 at t
        // = 1. Rotating by the negative value turns it counterclockwise around a point at its left
        // edge.
        if (interpolation <= 0.7f) {
            n4 = (int) (171.0f * interpolation);
        } else {
            n4 = (int) (400.0f * (1.0f - interpolation));
        }
        canvas.save();
        canvas.translate(this.bucketPos.x, this.startPoint.y + n * Math.min(interpolation * 2.0f, 1.0f));
        canvas.rotate((float) (-n4), (float) (-n2), (float) (-n3));
        this.bucketCover.setAlpha(255);
        this.bucketCover.draw(canvas);
        canvas.restore();
    }

    /**
     * Replaces every earlier particle, so a reload never mixes old and new keys. Keys 0 to size -
     * 1 match the icon list.
     */
    private void createAppIconParticles(final List<Drawable> list) {
        final int size = list.size();
        if (this.appIconParticles != null) {
            this.appIconParticles.clear();
        }
        this.appIconParticles = new SparseArray<AppIconParticle>(size);
        for (int i = 0; i < size; ++i) {
            this.appIconParticles.put(i, this.createIconParticle(i, size));
        }
    }

    private LockerCleanView2.AppIconParticle createIconParticle(final int n, final int n2) {
        final AppIconParticle appIconParticle = new AppIconParticle();
        // bucketPos is already set by initAnimators, so this fallback applies only when a
        // coordinate is still zero.
        if (this.bucketPos.x == 0.0f || this.bucketPos.y == 0.0f) {
            this.bucketPos.x = (float) (DisplayUtil.getScreenWidth(this.getContext()) / 2);
            this.bucketPos.y = (float) (DisplayUtil.getScreenHeight(this.getContext()) - DisplayUtil.dpToPx(this.getContext(), 218.0f));
        }
        // Icons start anywhere across the width, in the top 65% of the bucket's height. They end
        // within ±10dp of the bucket's x, 20 to 40dp above its y.
        appIconParticle.startPos.x = DisplayUtil.getScreenWidth(this.getContext()) * LockerCleanView2.random.nextFloat();
        appIconParticle.startPos.y = this.bucketPos.y * 0.65f * LockerCleanView2.random.nextFloat();
        appIconParticle.endPos.x = this.bucketPos.x + DisplayUtil.dpToPx(this.getContext(), 20.0f) * (LockerCleanView2.random.nextFloat() - 0.5f);
        appIconParticle.endPos.y = this.bucketPos.y - DisplayUtil.dpToPx(this.getContext(), 20.0f) - DisplayUtil.dpToPx(this.getContext(), 20.0f) * LockerCleanView2.random.nextFloat();
        appIconParticle.rotation = 0;
        appIconParticle.startAlpha = 0.5f;
        appIconParticle.endAlpha = 0.2f;
        appIconParticle.startScale = 1.0f;
        appIconParticle.endScale = 0.6f + LockerCleanView2.random.nextFloat() * 0.2f;
        // They appear at interpolation 0.2 to 0.4 and finish at 0.7 to 0.9, which is progress 6 to
        // 12 and 21 to 27.
        appIconParticle.startTime = 0.2f + LockerCleanView2.random.nextFloat() * 0.2f;
        appIconParticle.endTime = 0.7f + LockerCleanView2.random.nextFloat() * 0.2f;
        return appIconParticle;
    }

    private LockerCleanView2.ColorParticle createColorParticle(final int n, final int n2) {
        final ColorParticle colorParticle = new ColorParticle();
        if (this.bucketPos.x == 0.0f || this.bucketPos.y == 0.0f) {
            this.bucketPos.x = (float) (DisplayUtil.getScreenWidth(this.getContext()) / 2);
            this.bucketPos.y = (float) (DisplayUtil.getScreenHeight(this.getContext()) - DisplayUtil.dpToPx(this.getContext(), 218.0f));
        }
        // Even keys start on the left, at 10 to 45% of the width, and odd keys start on the right,
        // at 55 to 90%. For example, a random value of 0.1 gives max(0.1, 0.045), which is 10%.
        if (n % 2 == 0) {
            colorParticle.startPos.x = DisplayUtil.getScreenWidth(this.getContext()) * Math.max(0.1f, 0.45f * LockerCleanView2.random.nextFloat());
        } else {
            colorParticle.startPos.x = DisplayUtil.getScreenWidth(this.getContext()) * (0.55f + LockerCleanView2.random.nextFloat() * 0.35f);
        }
        // With n2 = 12, keys 0 to 6 start at 10 to 40% of bucketPos.y and the rest at 30 to 80%.
        if (n <= n2 / 2) {
            colorParticle.startPos.y = this.bucketPos.y * (LockerCleanView2.random.nextFloat() * 0.3f + 0.1f);
        } else {
            colorParticle.startPos.y = this.bucketPos.y * (0.3f + 0.5f * LockerCleanView2.random.nextFloat());
        }
        colorParticle.endPos.x = this.bucketPos.x + DisplayUtil.dpToPx(this.getContext(), 20.0f) * (LockerCleanView2.random.nextFloat() - 0.5f);
        colorParticle.endPos.y = this.bucketPos.y - DisplayUtil.dpToPx(this.getContext(), 20.0f) - DisplayUtil.dpToPx(this.getContext(), 20.0f) * LockerCleanView2.random.nextFloat();
        colorParticle.rotation = 0;
        colorParticle.startAlpha = 0.6f;
        colorParticle.endAlpha = 0.2f;
        colorParticle.startScale = 1.0f;
        colorParticle.endScale = 0.3f + LockerCleanView2.random.nextFloat() * 0.2f;
        // Every color particle is present from the first frame and finishes between interpolation
        // 0.6 and 1.0, which is progress 18 to 30.
        colorParticle.startTime = 0.0f;
        colorParticle.endTime = 0.6f + LockerCleanView2.random.nextFloat() * 0.4f;
        return colorParticle;
    }

    /**
     * Must be set before the result phase, or attachFragment returns without showing anything.
     */
    public void setFragment(final SmartLockerFragment fragment) {
        this.fragment = fragment;
    }

    // Cubic Bezier from pointF to pointF2 with two horizontally offset control points
    private PointF bezierPoint(final float n, final PointF pointF, final PointF pointF2) {
        final float n2 = 1.0f - n;
        final PointF pointF3 = new PointF();
        final PointF pointF4 = new PointF();
        final PointF pointF5 = new PointF();
        // The first control point is 100 px left of the start, a third of the way down. The second
        // is 200 px right of the start, two thirds down. At n = 0.5 with start x 100 and end x
        // 500, x is 187.5.
        pointF4.set(pointF.x - 100.0f, pointF.y + (pointF2.y - pointF.y) / 3.0f);
        pointF5.set(pointF.x + 200.0f, pointF.y + (pointF2.y - pointF.y) * 2.0f / 3.0f);
        pointF3.x = n2 * n2 * n2 * pointF.x + 3.0f * n2 * n2 * n * pointF4.x + 3.0f * n2 * n * n * pointF5.x + n * n * n * pointF2.x;
        pointF3.y = n2 * n2 * n2 * pointF.y + 3.0f * n2 * n2 * n * pointF4.y + n2 * 3.0f * n * n * pointF5.y + n * n * n * pointF2.y;
        return pointF3;
    }

    /**
     * Times are fractions of drawParticles' interpolation, alphas are 0 to 1 for easeAlpha, and
     * scales multiply the drawable's bounds.
     */
    private class ColorParticle
    {
        public float endAlpha;
        public float endScale;
        public PointF endPos;
        public int rotation;
        public float startAlpha;
        public float startScale;
        public PointF startPos;
        public float startTime;
        public float endTime;

        private ColorParticle() {
            this.startPos = new PointF();
            this.endPos = new PointF();
        }

        public float normalize(final float n) {
            // Returns 0 outside the window. Inside it, the result is 0 to 1. The creators always
            // make endTime greater than startTime, so the division is never by zero.
            if (n < this.startTime || n > this.endTime) {
                return 0.0f;
            }
            // For example, with startTime 0, endTime 0.8 and n 0.4, the result is 0.5.
            return (n - this.startTime) / (this.endTime - this.startTime);
        }
    }

    /**
     * Holds the same fields and rules as ColorParticle, but is filled by createIconParticle with
     * icon-specific ranges.
     */
    private class AppIconParticle
    {
        public float endAlpha;
        public float endScale;
        public PointF endPos;
        public int rotation;
        public float startAlpha;
        public float startScale;
        public PointF startPos;
        public float startTime;
        public float endTime;

        private AppIconParticle() {
            this.startPos = new PointF();
            this.endPos = new PointF();
        }

        public float normalize(final float n) {
            if (n < this.startTime || n > this.endTime) {
                return 0.0f;
            }
            // For example, with startTime 0.3, endTime 0.8 and n 0.55, the result is 0.5.
            return (n - this.startTime) / (this.endTime - this.startTime);
        }
    }
}
