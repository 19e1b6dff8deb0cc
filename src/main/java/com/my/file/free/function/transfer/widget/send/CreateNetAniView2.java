/*
 * Draws a blue progress ring that grows clockwise from the top around the centre of this layout,
 * while a ripple pulses on the wave view behind it, then plays a burst on the content and hides
 * the whole view. The first dispatchDraw starts a rotation animator whose values become the ring's
 * sweep. Once its value passes 600, or accelerate is set, it hands off to an accelerating fill
 * animator that closes the ring. When the fill ends, the content grows and fades, this view is
 * hidden and the finish listener is called.
 */
package com.my.file.free.function.transfer.widget.send;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.my.file.free.R;
import com.my.file.free.function.transfer.CirclePointUtil;
import com.my.file.free.util.DensityUtil;

import unnamed.FlashLog;

public class CreateNetAniView2 extends RelativeLayout {

    /**
     * Only used to time the fill animator: a full 360 degrees of fill would take this long, so the
     * remaining arc gets a proportional share.
     */
    public static int rotationDuration = 1600;     // 完成一圈的耗时（毫秒）
    /**
     * Rotation animator duration applied by setRocketRoundAnimatorDuration(false).
     */
    public static int rocketDuration = 5000;     // 完成一圈的耗时（毫秒）
    /**
     * Rotation animator duration applied by setRocketRoundAnimatorDuration(true).
     */
    public static int rocketSlowDuration = 18000;     // 完成一圈的耗时（毫秒）

    private boolean enabled = true;        // 是否启用
    /**
     * Set once the fill reaches 629; from then on dispatchDraw hides the wave, and the ripple loop
     * stops repeating.
     */
    private boolean arcFinished = false;       //绘制完成
    /**
     * True while the ripple loop runs; startRotate returns early while it is set, and resetState
     * clears it.
     */
    private boolean waveStarted = false;       //波纹动画进行中
    public Context context;
    private Paint arcPaint;
    private RectF arcBounds;
    private ImageView networkIcon; // 网络图标
    private RelativeLayout contentLayout;
    private View circleView;
    private View waveView;
    private ValueAnimator rotateAnimator;  //旋转动画
    private ValueAnimator fillAnimator;    // 填充动画
    /**
     * Recomputed on every rotation frame from the view centre, the radius and the current angle.
     */
    private float[] arcPoints;    // 圆上当前点
    /**
     * Degrees drawn from the top, taken as floor(value) - 270, so it is 0 at the start and 359
     * when the animator reaches 629.
     */
    private int sweepAngle;                // 已填充角度
    private float currentAngle; // 保存结束时的角度
    /**
     * When true, the next rotation frame switches to the fill animator; it is set when the
     * rotation passes 600 or through setAccelerate.
     */
    private boolean accelerate;        // 是否加速前进
    private int centerX;    // 圆心 x
    private int centerY;    // 圆心 y
    private int radius; // 半径
    private OnFinishListener animationListener;

    public CreateNetAniView2(Context context) {
        this(context, null);
    }

    public CreateNetAniView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CreateNetAniView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // The ring radius is fixed at 72dp; startRotate derives arcBounds from it and the view
        // centre.
        radius = DensityUtil.dip2px(context, 72.0f);

        initViews(context);
        // Stroke-only, round-capped paint for the ring, with a stroke 4dp wide.
        arcPaint = new Paint();
        arcPaint.setColor(Color.parseColor("#4384f8"));
        arcPaint.setStrokeWidth(DensityUtil.dip2px(context, 4.0f));
        arcPaint.setStyle(Paint.Style.STROKE);    // 描边
        arcPaint.setStrokeCap(Paint.Cap.ROUND);    // 路径开始或结束处的形状
        arcPaint.setAntiAlias(true);    // 抗锯齿，可以消除描边时产生的锯齿感
    }

    private void initViews(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Inflated with attachToRoot true, so the returned view is this layout and the lookups
        // search its new children.
        View contentView = mInflater.inflate(R.layout.create_net_ani_layout2, this, true);
        networkIcon = contentView.findViewById(R.id.iv_networl);
        contentLayout = contentView.findViewById(R.id.rl_content);
        circleView = contentView.findViewById(R.id.circle_view);
        waveView = contentView.findViewById(R.id.wave_view);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Starts lazily on the first draw, when getWidth and getHeight have real values for the
        // centre and arcBounds. Because reset does not clear rotateAnimator, later draws never
        // start a new rotation.
        if (rotateAnimator == null) {
            startRotate();
        }
        // Children draw first, so the ring is painted over them.
        super.dispatchDraw(canvas);

        // After completion the ring is drawn with a zero sweep instead of the full circle.
        if (arcFinished) {
            waveView.setVisibility(GONE);
            canvas.drawArc(arcBounds, -90, 0, false, arcPaint);
        } else {
            // Start angle -90 is twelve o'clock, and the sweep grows clockwise.
            canvas.drawArc(arcBounds, -90, sweepAngle, false, arcPaint);
        }
    }

    public void startRotate() {
        // Guarded by waveStarted, which startWave sets, so a second call before resetState does
        // nothing.
        if (waveStarted) return;
        startWave();
        // 旋转动画
        rotateAnimator = ValueAnimator.ofFloat(270f, 629);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (float) animation.getAnimatedValue();
                FlashLog.log("currentValue", currentValue + "");
                arcPoints = CirclePointUtil.floatPointOnCircle(getWidth() / 2, getHeight() / 2, radius, currentValue);
                currentAngle = currentValue;
                // Example: a value of 450.7 floors to 450, giving a sweep of 180 degrees, which is
                // half the ring.
                sweepAngle = (int) (Math.floor(currentValue) - 270.0);
                // Past 600 only 29 degrees remain, so the rotation hands off to the faster fill.
                if (currentValue > 600) {
                    accelerate = true;
                }
                if (accelerate) {
                    // Cancelling stops further rotation frames, so from here only the fill
                    // animator drives sweepAngle.
                    rotateAnimator.cancel();
                    // The fill starts where the rotation stopped, so the ring continues without a
                    // jump.
                    fillAnimator = ValueAnimator.ofFloat(currentAngle, 630);
                    fillAnimator.setInterpolator(new AccelerateInterpolator(1.5f));
                    // The duration is the remaining arc's share of rotationDuration: from 600.5,
                    // (629 - 600.5) / 360 * 1600 ≈ 126.7, which truncates to 126 ms.
                    fillAnimator.setDuration((long) (rotationDuration * (629 - currentValue) / 360.0f));
                    fillAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float v = (float) animation.getAnimatedValue();
                            sweepAngle = (int) (Math.floor(v) - 270.0);
                            // Reaching 629 marks the ring complete and starts the closing burst on
                            // the content layout.
                            if (v >= 629) {
                                arcFinished = true;
                                invalidate();
                                // The circle view is shown only for this burst and is hidden again
                                // when the burst ends.
                                circleView.setVisibility(View.VISIBLE);
                                AnimationSet animationSet = new AnimationSet(true);

                                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                                alphaAnimation.setDuration(1000);
                                alphaAnimation.setFillAfter(true);
                                animationSet.addAnimation(alphaAnimation);

                                // Scales to three times its size around the content's own centre,
                                // while the alpha fades it out over the same 1000 ms.
                                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 3.0f, 1.0f, 3.0f,
                                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                scaleAnimation.setDuration(1000);
                                scaleAnimation.setFillAfter(true);
                                // The listener sits on the alpha part; both parts last 1000 ms, so
                                // its end marks the end of the burst.
                                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        circleView.setVisibility(GONE);
                                        // If this view's id is create_net_view, hiding it here
                                        // also runs reset through onVisibilityChanged.
                                        setVisibility(GONE);
                                        fillAnimator.cancel();
                                        accelerate = false;
                                        // The finish listener is optional; it runs after the view
                                        // has been hidden.
                                        if (animationListener != null) {
                                            animationListener.onFinish();
                                        }
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                animationSet.addAnimation(scaleAnimation);
                                contentLayout.startAnimation(animationSet);
                            }
                            invalidate();
                        }
                    });
                    fillAnimator.start();
                }
                invalidate(); // 触发更新
            }
        });
        // Centre and bounds are fixed when the rotation starts, so a later size change does not
        // move the ring.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        arcBounds = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        rotateAnimator.start();
    }

    public void startWave() {
        // One ripple lasts 1000 ms, growing the wave view to three times its size around its
        // centre while fading it out.
        AnimationSet animationSet = new AnimationSet(true);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setFillAfter(true);
        animationSet.addAnimation(alphaAnimation);

        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 3.0f, 1.0f, 3.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The ripple restarts after each pass until the ring completes; after that,
                // waveStarted is cleared instead.
                if (!arcFinished) {
                    animationSet.start();
                } else {
                    waveStarted = false;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animationSet.addAnimation(scaleAnimation);
        waveView.setVisibility(VISIBLE);
        waveView.startAnimation(animationSet);
        // Set here, and cleared only by the finished ripple loop or by resetState.
        waveStarted = true;
    }

    /**
     * Clears the hand-off flag. It has no effect once the fill animator has started, since that
     * animator does not read it.
     */
    public void cancelAccelerate() {
        accelerate = false;
        invalidate();
    }

    public void reset() {
        // Cancelling first stops a running animator from setting flags again after resetState
        // clears them.
        cancelAnimators();
        resetState();
    }

    private void cancelAnimators() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        if (fillAnimator != null) {
            fillAnimator.cancel();
        }
    }

    /**
     * Cancels first, then drops the update listeners so the animators no longer call back into
     * this view; the animator fields stay assigned.
     */
    public void releaseListeners() {
        cancelAnimators();

        if (rotateAnimator != null) {
            rotateAnimator.removeAllUpdateListeners();
        }
        if (fillAnimator != null) {
            fillAnimator.removeAllUpdateListeners();
        }
    }

    /**
     * Clears the flags and the scale only; sweepAngle, arcBounds, the animators and the visibility
     * are left as they are.
     */
    public void resetState() {
        waveStarted = false;
        arcFinished = false;
        accelerate = false;
        setScaleX(1);
        setScaleY(1);
    }

    /**
     * Takes effect on the next rotation frame, which then switches to the fill animator.
     */
    public void setAccelerate(boolean accelerate) {
        this.accelerate = accelerate;
    }

    /**
     * Only applies once the rotation animator exists, which is after the first draw; earlier calls
     * do nothing.
     */
    public void setRocketRoundAnimatorDuration(boolean slow) {
        if (rotateAnimator != null) {
            if (slow) {
                rotateAnimator.setDuration(rocketSlowDuration);
            } else {
                rotateAnimator.setDuration(rocketDuration);
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The changed view can be this view or an ancestor; the animation resets only when one
        // with the create_net_view id is hidden.
        if (changedView.getId() == R.id.create_net_view) {
            if (visibility != VISIBLE) {
                reset();
            }
        }
    }

    public void setAnimationListener(OnFinishListener listener) {
        this.animationListener = listener;
    }

    /**
     * Called once the fade of the closing burst ends.
     */
    public interface OnFinishListener {
        void onFinish();
    }
}
