/*
 * Places a set of head views at fixed points and runs three separate star "twinkle" loops behind
 * them. In each loop, a fade-in and a scale start together after a delay. When the scale ends, the
 * fade-out is queued one second later. When the fade-out ends, and the animating flag is still
 * set, the star moves to a new random spot and the pair starts again. start() sets the flag and
 * starts all three loops with staggered delays. stop() only clears the flag, so each loop ends
 * after its current fade-out, while cancelAnimations() ends them at once and removes their
 * listeners.
 */
package com.my.file.free.function.transfer.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.my.file.free.R;
import com.my.file.free.function.transfer.CirclePointUtil;
import com.my.file.free.util.DensityUtil;

import java.util.ArrayList;

public class HostListView extends RelativeLayout {
	
	private ImageView bigStarView;
	private ValueAnimator bigStarFadeIn, bigStarFadeOut, bigStarScale;

	private ImageView middleStarView;
	private ValueAnimator middleStarFadeIn, middleStarFadeOut, middleStarScale;

	private ImageView smallStarView;
	private ValueAnimator smallStarFadeIn, smallStarFadeOut, smallStarScale;

	/**
	 * Filled once by addHeads, in the same order as CirclePointUtil.points, and shown or hidden as
	 * a group by setAllHeadsetVisibility.
	 */
	public ArrayList<UserHeadView> headViews=new ArrayList<>();


	/**
	 * Pixel sizes fixed in the constructor. The icon size sets the offset that addView(child, x,
	 * y) applies. The two radii bound the random radius used for star placement, and the area size
	 * is passed along to pointOnCircle with it.
	 */
	private int iconWidth, iconHeight, maxRadius, minRadius, areaWidth, areaHeight;

	/**
	 * Read by each fade-out end listener: true lets the loop restart, false lets the current cycle
	 * finish and stop there.
	 */
	private boolean animating = false;
 

	public HostListView(Context context) {
		this(context, null);
	}

	public HostListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HostListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		iconWidth = DensityUtil.dpToPx(context, 63f);
		iconHeight = DensityUtil.dpToPx(context, 68f);
		maxRadius = DensityUtil.dpToPx(150f);
		minRadius = DensityUtil.dpToPx(71f);
		areaWidth = DensityUtil.dpToPx(155f);
		areaHeight = DensityUtil.dpToPx(155f);

		// Stars are added before any head, so heads added later by addHeads are drawn on top of
		// them.
		addStarViews(context);
		setupAnimators();
	}
	// ######################### setup #########################

	private void addStarViews(Context context) {
		bigStarView = new ImageView(context);
        bigStarView.setImageResource(R.drawable.bigstar);
		addView(bigStarView);

		middleStarView = new ImageView(context);
		middleStarView.setImageResource(R.drawable.middlestar);
		addView(middleStarView);

		smallStarView = new ImageView(context);
		smallStarView.setImageResource(R.drawable.smallstar);
		addView(smallStarView);

		// All stars start fully transparent, so nothing shows until the first fade-in runs.
		bigStarView.setAlpha(0f);
		middleStarView.setAlpha(0f);
		smallStarView.setAlpha(0f);
	}

	/**
	 * Creates one hidden head per entry of CirclePointUtil.points and places each with the x/y
	 * form of addView. The early return makes repeat calls do nothing, so heads are never
	 * duplicated. Heads stay GONE until a caller shows them.
	 */
	public void addHeads(Context context){
		if (headViews.size()>0){
			return;
		}
		for (int i = 0; i < CirclePointUtil.points.size(); i++) {
			UserHeadView userHeadView = new UserHeadView(context);
			userHeadView.setVisibility(View.GONE);
			addView(userHeadView, CirclePointUtil.points.get(i)[0], CirclePointUtil.points.get(i)[1]);
			headViews.add(userHeadView);
		}
	}

	private void setupAnimators() {
		//star 1
		bigStarFadeIn = ValueAnimator.ofFloat(0f, 1f);
		// Big star cycle: fade-in over 1000 ms, alongside a scale that has no duration set and so
		// uses the ValueAnimator default of 300 ms. When the scale ends, the fade-out waits 1000
		// ms and runs for 1500 ms; when it ends, the next fade-in waits 1000 ms.
		bigStarFadeIn.setDuration(1000);

		bigStarFadeIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float alpha = (Float) valueAnimator.getAnimatedValue();
				bigStarView.setAlpha(alpha);
			}
		});

		bigStarFadeOut = ValueAnimator.ofFloat(1f, 0f);
		bigStarFadeOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float alpha = (Float) valueAnimator.getAnimatedValue();
				bigStarView.setAlpha(alpha);
			}
		});
		bigStarFadeOut.setDuration(1500);
		bigStarFadeOut.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				// The new spot is chosen while the star is invisible. The 1000 ms start delay
				// stays set on both animators for every later cycle, including after a later call
				// to start().
				if (animating) {
					placeRandomly(bigStarView);
					bigStarFadeIn.setStartDelay(1000);
					bigStarScale.setStartDelay(1000);
					bigStarFadeIn.start();
					bigStarScale.start();
				}
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
		// Values 0, then 2.2, then 2 make the star overshoot to 2.2x and settle at 2x. With
		// AccelerateInterpolator, most of that change happens late in the run.
		bigStarScale = ValueAnimator.ofFloat(0f, 2.2f, 2f);
		bigStarScale.setInterpolator(new AccelerateInterpolator());
		bigStarScale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float value = (Float) valueAnimator.getAnimatedValue();
				bigStarView.setScaleX(value);
				bigStarView.setScaleY(value);
			}
		});
		bigStarScale.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				// This end listener does not check the animating flag, so a star caught mid-grow
				// by stop() still fades out fully. The fade-out listener is what ends the loop.
				bigStarFadeOut.setStartDelay(1000);
				bigStarFadeOut.start();
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});

		// #STAR 2

		middleStarFadeIn = ValueAnimator.ofFloat(0f, 1f);
		middleStarFadeIn.setDuration(1000);
		middleStarFadeIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float alpha = (Float) valueAnimator.getAnimatedValue();
				middleStarView.setAlpha(alpha);
			}
		});

		middleStarFadeOut = ValueAnimator.ofFloat(1f, 0f);
		middleStarFadeOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float alpha = (Float) valueAnimator.getAnimatedValue();
				middleStarView.setAlpha(alpha);
			}
		});
		middleStarFadeOut.setDuration(2000);
		middleStarFadeOut.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				if (animating) {
					placeRandomly(middleStarView);
					// Drawn fresh on every cycle. Example: if randomBetween(3, 5) returns 4, the
					// star waits 2000 ms before reappearing.
					long delay = CirclePointUtil.randomBetween(3, 5) * 500;
					middleStarFadeIn.setStartDelay(delay);
					middleStarScale.setStartDelay(delay);
					middleStarFadeIn.start();
					middleStarScale.start();
				}
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
		middleStarScale = ValueAnimator.ofFloat(0f, 2.2f, 2f);
		middleStarScale.setInterpolator(new AccelerateInterpolator());
		// Drawn once here, so every cycle of this star keeps the same scale length, for example
		// 1500 ms if randomBetween returns 3.
		middleStarScale.setDuration(CirclePointUtil.randomBetween(3, 4) * 500);
		middleStarScale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float value = (Float) valueAnimator.getAnimatedValue();
				middleStarView.setScaleX(value);
				middleStarView.setScaleY(value);
			}
		});
		middleStarScale.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				middleStarFadeOut.setStartDelay(1000);
				middleStarFadeOut.start();
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});

		// #STAR 3

		smallStarFadeIn = ValueAnimator.ofFloat(0f, 1f);
		smallStarFadeIn.setDuration(1500);

		smallStarFadeIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float alpha = (Float) valueAnimator.getAnimatedValue();
				smallStarView.setAlpha(alpha);
			}
		});

		smallStarFadeOut = ValueAnimator.ofFloat(1f, 0f);
		smallStarFadeOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float alpha = (Float) valueAnimator.getAnimatedValue();
				smallStarView.setAlpha(alpha);
			}
		});
		smallStarFadeOut.setDuration(2000);
		smallStarFadeOut.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				if (animating) {
					placeRandomly(smallStarView);
					// Drawn fresh on every cycle from randomBetween(2, 6) half-seconds. For a
					// result of 3, that is 1500 ms.
					long delay = CirclePointUtil.randomBetween(2, 6) * 500;
					smallStarFadeIn.setStartDelay(delay);
					smallStarScale.setStartDelay(delay);
					smallStarFadeIn.start();
					smallStarScale.start();
				}
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
		smallStarScale = ValueAnimator.ofFloat(0f, 2.2f, 2f);
		smallStarScale.setInterpolator(new AccelerateInterpolator());
		// As with the middle star, the scale length is fixed at construction from randomBetween(3,
		// 4) times 500 ms.
		smallStarScale.setDuration(CirclePointUtil.randomBetween(3, 4) * 500);
		smallStarScale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float value = (Float) valueAnimator.getAnimatedValue();
				smallStarView.setScaleX(value);
				smallStarView.setScaleY(value);
			}
		});
		smallStarScale.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				smallStarFadeOut.setStartDelay(1000);
				smallStarFadeOut.start();
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
	}

	/**
	 * Sets the flag before starting anything, so the fade-out listeners keep each loop going. On
	 * the first call the big star starts with no delay, while the middle and small stars wait for
	 * randomly drawn delays.
	 */
	public void start() {
		animating = true;
		//START BIG STAR
		bigStarView.setAlpha(0);
		placeRandomly(bigStarView);
		middleStarFadeIn.setStartDelay(1000);
		middleStarScale.setStartDelay(1000);
		bigStarFadeIn.start();
		bigStarScale.start();

		///START MIDDLE STAR
		middleStarView.setAlpha(0);
		// Example: randomBetween(5, 10) returning 5 gives 2500 ms before the middle star first
		// appears. Later cycles use the delay drawn in its fade-out listener instead.
		long delay = CirclePointUtil.randomBetween(5, 10) * 500;
		placeRandomly(middleStarView);
		middleStarFadeIn.setStartDelay(delay);
		middleStarScale.setStartDelay(delay);
		middleStarFadeIn.start();
		middleStarScale.start();

		//START SMALL STAR
		smallStarView.setAlpha(0);
		// Example: a result of 8 gives 4000 ms before the small star first appears.
		delay = CirclePointUtil.randomBetween(8, 12) * 500;
		placeRandomly(smallStarView);
		smallStarFadeIn.setStartDelay(delay);
		smallStarScale.setStartDelay(delay);
		smallStarFadeIn.start();
		smallStarScale.start();

	}
	/**
	 * Running animators are left alone. Each star finishes its current cycle and then stays
	 * hidden, because its fade-out listener sees the flag cleared.
	 */
	public void stop() {
		animating = false;
	}

	private void placeRandomly(View v) {
		// setX and setY put the view's top-left corner at the returned pair in this layout's
		// coordinates.
		int[] points = getRandomLocation();
		v.setX(points[0]);
		v.setY(points[1]);
	}

	private int[] getRandomLocation() {
		// Radius and angle are drawn anew on every call, so successive placements of a star
		// differ.
		return CirclePointUtil.pointOnCircle(areaWidth, areaHeight,
				CirclePointUtil.randomBetween(minRadius, maxRadius),
				CirclePointUtil.randomBelow(360));
	}


	/**
	 * Same signature as ViewGroup.addView(View, int width, int height), but the two ints are
	 * treated as a point: the child's margins shift it left by a third of the icon width and up by
	 * a fifth of the icon height. Example: for a 126 px by 136 px icon, the offsets are 42 and 27
	 * (integer division), so point (300, 200) gives margins 258 and 173. Callers using the
	 * width/height form on this view get this placement instead.
	 */
	@Override
	public void addView(View child, int x, int y) {
		int offsetX = iconWidth / 3;
		int offsetY = iconHeight / 5;

		int left = x - offsetX;
		int top = y - offsetY;

		LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);


		layoutParams.leftMargin = left;
		layoutParams.topMargin = top;

		// Delegates to the LayoutParams form, so this override is not entered again.
		this.addView(child, layoutParams);
	}

 

	
	
	/**
	 * Only the heads change; the star views keep their own alpha-driven visibility.
	 */
	public void setAllHeadsetVisibility(int visibility) {
		for (int i = 0; i < headViews.size(); i++) {
			headViews.get(i).setVisibility(visibility);
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
	}

	@Override
	public void setVisibility(int visibility) {
		// Heads are forced to GONE whenever this view hides, so they come back hidden and must be
		// shown again explicitly. Making this view VISIBLE leaves them as they are.
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			setAllHeadsetVisibility(View.GONE);
		}
		super.setVisibility(visibility);
	}

	/**
	 * Clears the flag first, so no fade-out end listener restarts a loop during cancelling. Within
	 * each star, cancelling the scale can fire its end listener, which queues the fade-out. The
	 * fade-out is cancelled right after, so that queued run is dropped too.
	 */
	public void cancelAnimations() {
		stop(); // set animating to false
		bigStarFadeIn.cancel();
		bigStarScale.cancel();
		bigStarFadeOut.cancel();
        // With the update and end listeners removed, the animators no longer move the stars, so a
        // later start() would run them with no visible effect. Treat this as final teardown.
        bigStarFadeIn.removeAllUpdateListeners();
        bigStarScale.removeAllUpdateListeners();
        bigStarFadeOut.removeAllUpdateListeners();
        bigStarScale.removeAllListeners();
        bigStarFadeOut.removeAllListeners();


		middleStarFadeIn.cancel();
		middleStarScale.cancel();
		middleStarFadeOut.cancel();
        middleStarFadeIn.removeAllUpdateListeners();
        middleStarScale.removeAllUpdateListeners();
        middleStarFadeOut.removeAllUpdateListeners();
        middleStarScale.removeAllListeners();
        middleStarFadeOut.removeAllListeners();
		smallStarFadeIn.cancel();
		smallStarScale.cancel();
		smallStarFadeOut.cancel();
        smallStarFadeIn.removeAllUpdateListeners();
        smallStarScale.removeAllUpdateListeners();
        smallStarFadeOut.removeAllUpdateListeners();
        smallStarScale.removeAllListeners();
        smallStarFadeOut.removeAllListeners();
	}
}
