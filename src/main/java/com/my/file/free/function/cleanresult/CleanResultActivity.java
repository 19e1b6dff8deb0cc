/*
 * Shows how much was cleaned, using a two-element size and unit string array from the intent, then
 * brings in an ad. onCreate hides the result views and hands the intent to a
 * CleanResultPresenterImpl. The first window-focus event runs a fade-in of the title, size, unit,
 * label and button, and its end notifies the presenter. When an ad slot arrives through
 * onAdLoaded, the matching ad layout is built and bound, and the icon animation starts. That
 * animation swaps the real result views for a copy whose icon glides in from the button while the
 * copy and the ad container fade in. Lifecycle and back events are forwarded to the presenter;
 * onDestroy cancels both animators first.
 */
package com.my.file.free.function.cleanresult;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.NativeAd;
import com.my.file.free.BaseActivity;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.home.FastClickChecker;
import com.my.file.free.util.BitmapDisplayUtils;
import com.my.file.free.util.Logger2;
import com.my.file.free.util.ScreenUtils;

import unnamed.AdBannerBinder;
import unnamed.AdSlot;

public class CleanResultActivity extends BaseActivity implements OnClickListener, CleanResultContracts.ResultView {

    public static final String TAG = CleanResultActivity.class.getSimpleName();
    private TextView titleView;
    /**
     * Index 0 holds the size text and index 1 the unit text. Both the real and the copied result
     * views read from it.
     */
    private String[] cleanSize;

    private ImageView blueButtonView;
    private ImageView adCoverView;
    private ImageView adIconView;
    private TextView sizeView;
    private TextView sizeUnitView;
    private TextView cleanedView;
    private View adRootView;
    private View adInnerContainer;
    private TextView adTitleView;
    private TextView adDescView;
    private TextView adDownloadButton;

    /**
     * A second set of result views that replaces the real ones during the icon animation.
     */
    private LinearLayout fakeResultLayout;
    private ImageView fakeIconView;
    private TextView fakeSizeView;
    private LinearLayout fakeUnitContainer;
    private TextView fakeUnitView;

    private ValueAnimator fadeInAnimator;
    /**
     * Ensures the fade-in runs only on the first window-focus event, not each time focus returns.
     */
    private boolean shouldAnimateOnFocus = true;
    private ValueAnimator mIconAnimator;
    private FrameLayout adContainer;

    /**
     * Starting scale and offset of the copied icon, set when the icon animation starts and read by
     * every update frame.
     */
    private int mIconScale;
    private int mIconTranslationX;
    private int mIconTranslationY;

    private CleanResultContracts.ResultPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_clean_result);

        bindViews();
        setupSizeText();
        setupListeners();

        presenter = new CleanResultPresenterImpl(this, new ApplicationContextProvider());
        // Runs after the views are bound and the size text is set, so presenter callbacks can rely
        // on them.
        presenter.handleIntent(getIntent());
    }

    public void bindViews() {
        titleView = (TextView) findViewById(R.id.tv_common_action_bar_title);
        blueButtonView = (ImageView) findViewById(R.id.iv_clean_result_button_blue);
        sizeView = (TextView) findViewById(R.id.tv_clean_result_size);
        sizeUnitView = (TextView) findViewById(R.id.tv_clean_result_size_unit);
        cleanedView = (TextView) findViewById(R.id.tv_clean_result_cleaned);
        fakeResultLayout = (LinearLayout) findViewById(R.id.ll_fake_result);
        fakeIconView = (ImageView) findViewById(R.id.iv_fake_icon);
        fakeSizeView = (TextView) findViewById(R.id.tv_fake_clean_size);
        fakeUnitContainer = (LinearLayout) findViewById(R.id.ll_fake_clean_unit_container);
        fakeUnitView = (TextView) findViewById(R.id.tv_fake_clean_unit);
        adContainer = (FrameLayout) findViewById(R.id.fl_ad_container);

        // The title is hidden until the fade-in makes it visible; the fade-in also scales it from
        // 0.
        titleView.setVisibility(View.INVISIBLE);
    }

    public void setupSizeText() {
        // Requires a string-array extra with at least two elements. A missing extra makes the
        // indexing below throw.
        cleanSize = getIntent().getStringArrayExtra("clean_size");
        sizeView.setText(cleanSize[0]);
        sizeUnitView.setText(cleanSize[1]);
        // 先将这几个空间在动画开始前隐藏
        cleanedView.setVisibility(View.GONE);
        sizeView.setVisibility(View.GONE);
        sizeUnitView.setVisibility(View.GONE);
        blueButtonView.setVisibility(View.GONE);
    }

    public void setupListeners() {
        titleView.setOnClickListener(this);
    }

    public void buildFadeInAnimation() {
        // A single 0→1 value drives alpha and scale together. At 0.5, each result view is half
        // transparent and half size.
        fadeInAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = ((Float) animation.getAnimatedValue()).floatValue();
                titleView.setAlpha(value);
                titleView.setScaleX(value);
                titleView.setScaleY(value);
                sizeView.setAlpha(value);
                sizeView.setScaleX(value);
                sizeView.setScaleY(value);
                sizeUnitView.setAlpha(value);
                sizeUnitView.setScaleX(value);
                sizeUnitView.setScaleY(value);
                cleanedView.setAlpha(value);
                cleanedView.setScaleX(value);
                cleanedView.setScaleY(value);
                blueButtonView.setAlpha(value);
                blueButtonView.setScaleX(value);
                blueButtonView.setScaleY(value);
            }
        });
        fadeInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Visibility is restored at the start, so the views appear exactly as their alpha
                // and scale begin rising from 0.
                titleView.setVisibility(View.VISIBLE);
                cleanedView.setVisibility(View.VISIBLE);
                sizeView.setVisibility(View.VISIBLE);
                sizeUnitView.setVisibility(View.VISIBLE);
                blueButtonView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Also reached when the animator is cancelled, because Android's cancel() ends the
                // animation through the same listener.
                presenter.onResultAnimationEnd();
            }
        });
        fadeInAnimator.setDuration(750L);
    }

    public void cancelFadeInAnimation() {
        if (fadeInAnimator != null) {
            // cancel() runs while the listeners are still attached, so cancelling a running fade
            // still reports the end to the presenter.
            fadeInAnimator.cancel();
            fadeInAnimator.removeAllListeners();
            fadeInAnimator.removeAllUpdateListeners();
            fadeInAnimator = null;
        }
    }

    public void playResultAnimation() {
        // Discards any earlier icon animator, so a second ad load restarts the animation cleanly
        // rather than running two at once.
        cancelIconAnimation();
        buildIconAnimation();
        mIconAnimator.start();
    }

    private void cancelIconAnimation() {
        if (mIconAnimator != null) {
            mIconAnimator.cancel();
            mIconAnimator.removeAllListeners();
            mIconAnimator.removeAllUpdateListeners();
            mIconAnimator = null;
        }
    }

    private void buildIconAnimation() {
        fakeSizeView.setText(cleanSize[0]);
        fakeUnitView.setText(cleanSize[1]);

        mIconAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        mIconAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animValue = ((Float) animation.getAnimatedValue()).floatValue();
                // Translation shrinks linearly to 0 while scale goes from 2 to 1. With an offset
                // of 200 px, a value of 0.5 gives 100 px at scale 1.5.
                fakeIconView.setTranslationX(mIconTranslationX * (1 - animValue));
                fakeIconView.setTranslationY(mIconTranslationY * (1 - animValue));
                fakeIconView.setScaleX(mIconScale - animValue);
                fakeIconView.setScaleY(mIconScale - animValue);
                fakeUnitContainer.setAlpha(animValue);
                fakeSizeView.setAlpha(animValue);
                // The ad container fades in together with the copied result text.
                adContainer.setAlpha(animValue);
            }
        });
        mIconAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                fakeResultLayout.setVisibility(View.VISIBLE);
                fakeUnitContainer.setAlpha(0.0f);
                fakeSizeView.setAlpha(0.0f);

                // Screen positions are read in onAnimationStart, after the copied layout becomes
                // visible, so the offset from the icon to the blue button is measured on laid-out
                // views.
                int[] iconLocation = new int[2];
                fakeIconView.getLocationOnScreen(iconLocation);

                int[] buttonLocation = new int[2];
                blueButtonView.getLocationOnScreen(buttonLocation);

                blueButtonView.setVisibility(View.INVISIBLE);
                cleanedView.setVisibility(View.INVISIBLE);
                sizeView.setVisibility(View.INVISIBLE);
                sizeUnitView.setVisibility(View.INVISIBLE);

                mIconScale = 2;
                // The icon starts at the button's position plus 30 dp on each axis. Combined with
                // the 2× scale, this makes it appear to come out of the button.
                mIconTranslationX = buttonLocation[0] - iconLocation[0] + BitmapDisplayUtils.dpToPx(30.0F);
                mIconTranslationY = buttonLocation[1] - iconLocation[1] + BitmapDisplayUtils.dpToPx(30.0F);

                fakeIconView.setScaleX(mIconScale);
                fakeIconView.setScaleY(mIconScale);
                fakeIconView.setTranslationX(mIconTranslationX);
                fakeIconView.setTranslationY(mIconTranslationY);

                Logger2.log(TAG, "mIconTranslationX:  " + mIconTranslationX + "    mIconTranslationY:  " + mIconTranslationY);
            }
        });
        mIconAnimator.setDuration(1000);
    }

    @Override
    public void finishScreen() {
        finish();
    }

    @Override
    public void onAdLoaded(AdSlot adSlot) {
        // A null slot or a missing container leaves the screen as is, and the icon animation does
        // not start.
        if (adSlot == null) {
            return;
        }
        if (adContainer == null) {
            return;
        }
        adContainer.setVisibility(View.VISIBLE);
        // Each native branch inflates its own layout, stores the shared ad view fields and adds
        // the result to adContainer. The close button hides the whole container with INVISIBLE,
        // which keeps its space in the layout.
        if (adSlot.isAdMobAppInstall()) {
            NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_mob_app, null);

            adRootView = adView.findViewById(R.id.nca_ad_root);
            ImageView choiceView = (ImageView) adView.findViewById(R.id.iv_ad_choice);
            if (choiceView != null) {
                choiceView.setVisibility(View.GONE);
            }
            View v = adView.findViewById(R.id.iv_ad_close);
            if (v != null) {
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adContainer.setVisibility(View.INVISIBLE);
                    }
                });
            }

            adInnerContainer = adView.findViewById(R.id.ad_container);

            adCoverView = (ImageView) adView.findViewById(R.id.iv_ad_cover);
            adIconView = (ImageView) adView.findViewById(R.id.iv_ad_icon);

            adTitleView = (TextView) adView.findViewById(R.id.tv_ad_title);
            adDescView = (TextView) adView.findViewById(R.id.tv_ad_desc);
            adDownloadButton = (TextView) adView.findViewById(R.id.btn_ad_download);
            adDownloadButton.setText(getResources().getString(R.string.ad_install_now));

            adView.setHeadlineView(adTitleView);
            adView.setImageView(adCoverView);
            adView.setBodyView(adDescView);
            adView.setCallToActionView(adDownloadButton);
            adView.setIconView(adIconView);
            // Binds the ad content only after all asset views are registered on the ad view.
            adView.setNativeAd(adSlot.getAppInstallAd());

            adContainer.addView(adView);
        } else if (adSlot.isAdMobContent()) {
            NativeContentAdView adView = (NativeContentAdView) getLayoutInflater().inflate(R.layout.ad_mob_content, null);

            adRootView = adView.findViewById(R.id.nca_ad_root);
            ImageView choiceView = (ImageView) adView.findViewById(R.id.iv_ad_choice);
            if (choiceView != null) {
                choiceView.setVisibility(View.GONE);
            }
            View v = adView.findViewById(R.id.iv_ad_close);
            if (v != null) {
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adContainer.setVisibility(View.INVISIBLE);
                    }
                });
            }

            adInnerContainer = adView.findViewById(R.id.ad_container);

            adCoverView = (ImageView) adView.findViewById(R.id.iv_ad_cover);
            adIconView = (ImageView) adView.findViewById(R.id.iv_ad_icon);

            adTitleView = (TextView) adView.findViewById(R.id.tv_ad_title);
            adDescView = (TextView) adView.findViewById(R.id.tv_ad_desc);
            adDownloadButton = (TextView) adView.findViewById(R.id.btn_ad_download);
            adDownloadButton.setText(getResources().getString(R.string.ad_install_now));

            adView.setHeadlineView(adTitleView);
            adView.setImageView(adCoverView);
            adView.setBodyView(adDescView);
            adView.setCallToActionView(adDownloadButton);
            // The content-ad layout attaches the icon slot as the logo view, not as an icon view.
            adView.setLogoView(adIconView);
            adView.setNativeAd(adSlot.getContentAd());

            adContainer.addView(adView);
        } else if (adSlot.isMoPubNative()) {
            NativeAd nativeAd = adSlot.getMopubNative();

            // The SDK creates and fills this view. The finds that follow rely on its layout using
            // the same ids as the other ad layouts.
            View adView = nativeAd.createAdView(TheApplication.getInstance(), null);
            nativeAd.renderAdView(adView);

            adRootView = adView.findViewById(R.id.fl_ad_root);
            adInnerContainer = adView.findViewById(R.id.ad_container);

            adCoverView = (ImageView) adView.findViewById(R.id.iv_ad_cover);
            adIconView = (ImageView) adView.findViewById(R.id.iv_ad_icon);
            adTitleView = (TextView) adView.findViewById(R.id.tv_ad_title);
            adDescView = (TextView) adView.findViewById(R.id.tv_ad_desc);
            adDownloadButton = (TextView) adView.findViewById(R.id.btn_ad_download);
            View adCloseButton = adView.findViewById(R.id.iv_ad_close);

            // prepare is called after the views are looked up, so the ad view is already rendered
            // when it is registered.
            nativeAd.prepare(adView);

            if (adCloseButton != null) {
                adCloseButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adContainer.setVisibility(View.INVISIBLE);
                    }
                });
            }

            adContainer.addView(adView);
        } else if (adSlot.isMoPubBanner()) {
            MoPubView moPubView = adSlot.getMopubView();
            // Turns off the banner's self-refresh, so the ad shown stays fixed while this screen
            // is open.
            moPubView.setAutorefreshEnabled(false);
            adContainer.addView(moPubView);
        } else if (adSlot.isFacebookNative()) {
            FrameLayout adView = (FrameLayout) getLayoutInflater().inflate(R.layout.ad_layout, null);
            ImageView choiceView = (ImageView) adView.findViewById(R.id.iv_ad_choice);
            if (choiceView != null) {
                // In this branch the choice icon stays visible and opens a fixed page through
                // ScreenUtils.openUrl, instead of being hidden.
                choiceView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ScreenUtils.openUrl(CleanResultActivity.this, "https://m.facebook.com/ads/ad_choices");
                    }
                });
            }
            View v = adView.findViewById(R.id.iv_ad_close);
            if (v != null) {
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adContainer.setVisibility(View.INVISIBLE);
                    }
                });
            }

            adRootView = adView.findViewById(R.id.fl_ad_root);
            adInnerContainer = adView.findViewById(R.id.ad_container);

            adCoverView = (ImageView) adView.findViewById(R.id.iv_ad_cover);
            adIconView = (ImageView) adView.findViewById(R.id.iv_ad_icon);

            adTitleView = (TextView) adView.findViewById(R.id.tv_ad_title);
            adDescView = (TextView) adView.findViewById(R.id.tv_ad_desc);
            adDownloadButton = (TextView) adView.findViewById(R.id.btn_ad_download);
            adDownloadButton.setText(getResources().getString(R.string.ad_install_now));

            adContainer.addView(adView);
        } else if (adSlot.isAdMobBanner()) {
            AdView adView = adSlot.getAdMobView();
            adContainer.addView(adView);
        } else {
            FrameLayout adView = (FrameLayout) getLayoutInflater().inflate(R.layout.ad_layout, null);
            ImageView choiceView = (ImageView) adView.findViewById(R.id.iv_ad_choice);
            if (choiceView != null) {
                choiceView.setVisibility(View.GONE);
            }
            View subView = adView.findViewById(R.id.ad_layout_subscript);
            if (subView != null) {
                subView.setVisibility(View.GONE);
            }
            View v = adView.findViewById(R.id.iv_ad_close);
            if (v != null) {
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adContainer.setVisibility(View.INVISIBLE);
                    }
                });
            }

            adRootView = adView.findViewById(R.id.fl_ad_root);
            adInnerContainer = adView.findViewById(R.id.ad_container);

            adCoverView = (ImageView) adView.findViewById(R.id.iv_ad_cover);
            adIconView = (ImageView) adView.findViewById(R.id.iv_ad_icon);

            adTitleView = (TextView) adView.findViewById(R.id.tv_ad_title);
            adDescView = (TextView) adView.findViewById(R.id.tv_ad_desc);
            adDownloadButton = (TextView) adView.findViewById(R.id.btn_ad_download);
            adDownloadButton.setText(getResources().getString(R.string.ad_install_now));

            adContainer.addView(adView);
        }

        // Binding runs for every branch. The two banner branches do not set the ad view fields, so
        // the binder receives whatever an earlier load left there, or null on the first load.
        Context context = TheApplication.getAppContext();
        AdBannerBinder.bindTitle(adSlot, adTitleView);
        AdBannerBinder.bindDescription(adSlot, adDescView);
        AdBannerBinder.bindCallToAction(adSlot, adDownloadButton);

        AdBannerBinder.bindIcon(context, adSlot, adIconView);
        AdBannerBinder.bindCover(context, adSlot, adCoverView);
        AdBannerBinder.reportImpression(adSlot);

        AdBannerBinder.registerViews(context, adSlot, adSlot.getPriority(), adInnerContainer, adCoverView, adIconView,
                adDescView, adTitleView, adDownloadButton);

        // Starts the result animation only after the ad is in place, because the animation fades
        // adContainer in.
        playResultAnimation();
    }

    private void startFadeInAnimation() {
        // The animator is built on first use and kept until onDestroy cancels and clears it.
        if (fadeInAnimator == null) {
            this.buildFadeInAnimation();
        }

        fadeInAnimator.start();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (shouldAnimateOnFocus) {
            shouldAnimateOnFocus = false;
            startFadeInAnimation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.pause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed() runs first, so the presenter hears about the back press after the
        // activity has begun finishing.
        presenter.handleBackPressed(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both animators are cancelled before the presenter is destroyed, so no end callback
        // reaches it after destroy.
        cancelFadeInAnimation();
        cancelIconAnimation();
        presenter.destroy();
    }

    @Override
    public void onClick(View v) {
        // Repeated taps on the same view id within the checker's window are ignored.
        if (FastClickChecker.isFastClick(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_common_action_bar_title:
                finish();
                break;
            default:
                break;
        }
    }
}
