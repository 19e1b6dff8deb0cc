/*
 * Rocket widget: inflates its layout into itself and animates the fire image with an endlessly
 * reversing vertical scale. startFlame starts the scale, stopFlame clears it, and showLaunchFire
 * switches the fire drawable for the launch.
 */
package com.my.file.free.function.transfer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.my.file.free.R;

public class NewRocketView extends RelativeLayout {
  private View fireContainer;
  private ImageView fireImage;
  private ScaleAnimation flameAnimation;

  public NewRocketView(Context context) {
    this(context, null);
  }

  public NewRocketView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public NewRocketView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews(context);
  }

  public View getFire() {
    return fireImage;
  }
  // ##############################################

  private void initViews(Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);
    View v = inflater.inflate(R.layout.rocket_view_new, this, true);
    // Inflating with attachToRoot returns this layout, so fireContainer and fireImage are the same
    // view under two names.
    fireContainer = v.findViewById(R.id.rocket_view_fire);
    fireImage = (ImageView) findViewById(R.id.rocket_view_fire);
    setupFlame();
  }

  private void setupFlame() {
    // Height swings between 70% and 100% around a pivot at the top centre, so the flame stretches
    // downward while its top edge stays put. Width is unchanged, and each half-swing takes 60 ms.
    flameAnimation = new ScaleAnimation(1f, 1f, 0.7f, 1f,
        Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0f);
    flameAnimation.setDuration(60);
    flameAnimation.setRepeatMode(ScaleAnimation.REVERSE);
    flameAnimation.setRepeatCount(ScaleAnimation.INFINITE);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
  }

  public void startFlame() {
    fireContainer.startAnimation(flameAnimation);
  }

  public void stopFlame() {
    // clearAnimation removes the scale, but the drawable set by showLaunchFire stays; nothing here
    // restores the original image.
    fireContainer.clearAnimation();
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
  }

  public void showLaunchFire() {
    fireImage.setImageResource(R.drawable.rocket_fire_new_lanch);
  }
}
