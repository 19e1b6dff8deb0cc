/*
 * Entry screen that routes the user before MainActivity opens. onCreate asks GdprManager
 * asynchronously: if consent is required it opens GDPRActivity, otherwise it finishes delayed app
 * setup and checks the privacy agreement, and only when that is agreed does showSplash run.
 * showSplash either hands off to one guide activity on a first run the remote config allows, or
 * shows the splash layout, requests the native ad for slot 119 and schedules a jump to
 * MainActivity after one second. A shown ad starts a countdown that ends in the same jump, and
 * isInterrupted, set by onPause or an ad click event, stops these automatic jumps.
 */
package com.my.file.free.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.bd.ad.params.AdSet;
import com.cs.bd.ad.sdk.MoPubAdConfig;
import com.cs.bd.ad.sdk.MoPubNativeConfig;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.ad.view.AbsAdView;
import com.my.file.free.ad.view.AdConfig;
import com.my.file.free.ad.view.adview.GuideAdView;
import com.my.file.free.eventbus.MainThreadSubscriber;
import com.my.file.free.function.applock.activity.AppLockPreActivity;
import com.my.file.free.function.noad.NoAdDialogManager;
import com.my.file.free.function.privacy.PrivacyActivity;
import com.my.file.free.function.privacy.PrivacyAgreement;
import com.my.file.free.function.trash.CleanTrashActivity;
import com.my.file.free.home.gdpr.GDPRActivity;
import com.my.file.free.home.guideanalyze.GuideAnalyzeActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdClickEvent;
import unnamed.AdLoader;
import unnamed.AdTypes;
import unnamed.DrawerConfig;
import unnamed.GdprChecker;
import unnamed.GdprManager;
import unnamed.ABConfigManager;
import unnamed.PreferenceCache;

/**
 * Splash page: shows a function guide or a native ad before entering MainActivity.
 */
public class GuidePageActivity extends Activity {

    private CardView adContainer;
    private TextView skipButton;
    private View splashImage;

    private boolean adClicked;
    private GuideAdView adView;

    /**
     * The value is decremented before each display, so the first tick shows 3 rather than 4.
     */
    private int countdownSeconds = 4;


    /**
     * Ticks once a second after an ad is shown: 3, 2 and 1 at 0 s to 2 s, Skip at 3 s, nothing at
     * 4 s, then at 5 s (value -2) it opens MainActivity unless interrupted. It reposts itself on
     * every tick, including after the jump, so onPause and onDestroy must remove it.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdownSeconds--;
            if (countdownSeconds > 0) {
                skipButton.setText("" + countdownSeconds);
            } else if (countdownSeconds == 0) {
                skipButton.setText("Skip");
            } else if (countdownSeconds == -2 && !isInterrupted) {
                Intent i = new Intent(GuidePageActivity.this, MainActivity.class);
                startActivity(i);
                finish();
            }

            TheApplication.postDelayed(countdownRunnable, 1000);
        }
    };

    /**
     * Runs once, a second after the ad request. adClicked is set when the ad view picks an ad,
     * which hands timing to the countdown instead.
     */
    private Runnable jumpRunnable = new Runnable() {
        @Override
        public void run() {
            if (!adClicked && !isInterrupted) {
                Intent i = new Intent(GuidePageActivity.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        }
    };

    /**
     * Set by onPause and by a click on the slot 119 ad. Both runnables check it, and onResume
     * turns it into a direct jump.
     */
    private boolean isInterrupted = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TheApplication.getInstance().setSplashStarted(true);


        // check GDPR
        GdprManager.getInstance().checkGdpr(new GdprChecker.Callback() {
            @Override
            public void onResult(boolean required) {
                // When consent is required, the splash flow stops here and GDPRActivity takes
                // over.
                if (required) {
                    Intent i = new Intent(GuidePageActivity.this, GDPRActivity.class);
                    startActivity(i);
                    finish();
                    return;
                }

                if(!TheApplication.getInstance().isDelayInitDone())//延时初始化未初始化
                    TheApplication.getInstance().delayInit();//初始化

                checkPrivacyThenShow();
            }
        });
    }

    private void checkPrivacyThenShow(){
        if (!PrivacyAgreement.isPrivacyAgreed()) {
            Intent i = new Intent(this, PrivacyActivity.class);
            startActivity(i);
            finish();
        } else {
            showSplash();
        }
    }

    /**
     * 展示闪屏页
     */
    protected void showSplash() {
        // The window feature and fullscreen flags are requested before any setContentView call
        // below, which requestWindowFeature requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The guide path is taken only when this preference is false or absent and at least one of
        // the three config switches is on. The first enabled switch wins, in the order cleaning,
        // app lock, analysis.
        boolean isFirstShowGuide = PreferenceCache.getInstance(getApplicationContext()).getBoolean("first_guide_show16", false);
        DrawerConfig mFunctionGuide = ABConfigManager.getInstance().getDrawerConfig();
        boolean showGuide = mFunctionGuide != null && (mFunctionGuide.isGuideSwitch() || mFunctionGuide.isLockGuideSwitch() || mFunctionGuide.isAnalysisGuideSwitch());

        if (isFirstShowGuide == false && showGuide) {
            if (mFunctionGuide.isGuideSwitch()) {
                Intent mIntent = new Intent(this, CleanTrashActivity.class);
                mIntent.putExtra("form_guide", true);
                startActivity(mIntent);
            } else if (mFunctionGuide.isLockGuideSwitch()) {
                Intent mIntent = new Intent(this, AppLockPreActivity.class);
                mIntent.putExtra("form_guide", true);
                startActivity(mIntent);
            } else if (mFunctionGuide.isAnalysisGuideSwitch()) {
                Intent mIntent = new Intent(this, GuideAnalyzeActivity.class);
                mIntent.putExtra("form_guide", true);
                startActivity(mIntent);
            }

            overridePendingTransition(R.anim.aty_enter, R.anim.aty_exit);
            finish();
        } else {

            // Guarded because EventBus rejects registering the same subscriber twice.
            if (!EventBus.getDefault().isRegistered(eventSubscriber)) {
                EventBus.getDefault().register(eventSubscriber);
            }

            // 请求广告
            loadNativeAd();

            // 如果1秒内广告未展示，就跳转主页面
            TheApplication.postDelayed(jumpRunnable, 1000);

            // show layout
            setContentView(R.layout.activity_splash_screen);

            skipButton = (TextView) findViewById(R.id.skip);
            skipButton.setAlpha(0.f);
            splashImage = findViewById(R.id.iv_splash);

            // Despite its name, this is a top margin of 47/108 of the screen height; for example,
            // 1920 px gives 835 px.
            final int statusBarHeight = getResources().getDisplayMetrics().heightPixels * 47 / 108;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) splashImage.getLayoutParams();
            layoutParams.setMargins(0, statusBarHeight, 0, 0);
            splashImage.setLayoutParams(layoutParams);

            adContainer = (CardView) findViewById(R.id.adview_container);

            // Closing the ad stops the countdown and opens MainActivity with the no-ad extra set
            // to true.
            findViewById(R.id.ad_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != adContainer) {
                        adContainer.setVisibility(View.GONE);
                    }
                    splashImage.setAlpha(1.f);
                    skipButton.setVisibility(View.GONE);
                    TheApplication.removeCallbacks(countdownRunnable);
                    Intent i = new Intent(GuidePageActivity.this, MainActivity.class);
                    i.putExtra(NoAdDialogManager.needShowNoAdKey, true);
                    startActivity(i);
                    finish();
                }
            });

            adView = (GuideAdView) findViewById(R.id.ad_view);
            AdConfig mAdConf = adView.getAdSupporter();
            if (mAdConf != null) {
                // Uses the same 119 id as loadNativeAd and the click event filter.
                mAdConf.setAdType(119);
            }
            adView.setAdActionListener(new AbsAdView.AdActionListener() {
                @Override
                public void onAdTypeSelected(int adIndex) {
                    // Marks the ad as shown so jumpRunnable will not leave. It then fades the ad
                    // and skip button in and the splash image out over one second, and starts the
                    // countdown.
                    adClicked = true;

                    AnimatorSet set = new AnimatorSet();
                    ObjectAnimator a0 = ObjectAnimator.ofFloat(adContainer, "alpha", 0, 1f);
                    ObjectAnimator a1 = ObjectAnimator.ofFloat(skipButton, "alpha", 0, 1f);
                    set.playTogether(a0, ObjectAnimator.ofFloat(adView, "alpha", 0, 1.f),
                            ObjectAnimator.ofFloat(splashImage, "alpha", 1.f, 0.f),
                            a1);
                    set.setDuration(1000);
                    set.start();


                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                        }
                    });
                    TheApplication.post(countdownRunnable);
                }

                @Override
                public void onAdClicked() {

                }
            });

            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button acts only once the countdown has written Skip, that is, from its
                    // fourth tick on.
                    if (skipButton.getText().equals("Skip")) {
                        Intent i = new Intent(GuidePageActivity.this, MainActivity.class);
                        startActivity(i);
                        finish();
                    }
                }
            });
        }
    }

    private void loadNativeAd() {
        // A cached ad for slot 119 is announced instead of loading a new one. Otherwise a MoPub
        // static native renderer is bound to the guide ad layout, and one ad is requested with the
        // listed ad types.
        if (AdLoader.getInstance().hasCachedAd(119)) {
            AdLoader.getInstance().notifyCachedAd(119);
        } else {
            ViewBinder.Builder builder = new ViewBinder.Builder(R.layout.ad_guide_admob_native)
                    .mainImageId(R.id.ad_cover)
                    .iconImageId(R.id.ad_icon)
                    .titleId(R.id.ad_title)
                    .textId(R.id.ad_detali)
                    .callToActionId(R.id.btn_ad_download);
            MoPubStaticNativeAdRenderer renderer =  new  MoPubStaticNativeAdRenderer(builder.build());

            MoPubAdConfig config = new MoPubAdConfig()
                    .moPubNativeConfig(new MoPubNativeConfig(renderer,null));
            AdLoader.getInstance().loadAd(119, 1, config, true, new AdSet.AdType[]{
                    AdTypes.ADTYPE_8_3,
                    AdTypes.ADTYPE_39_3,
                    AdTypes.ADTYPE_0_ANY,
                    AdTypes.ADTYPE_2_ANY,
                    AdTypes.ADTYPE_39_1,
                    AdTypes.ADTYPE_8_5
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A resume after any pause goes straight to MainActivity, since the countdown and
        // jumpRunnable no longer act once isInterrupted is true.
        if (isInterrupted) {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // jumpRunnable stays posted here, but it sees isInterrupted and does nothing.
        isInterrupted = true;
        TheApplication.removeCallbacks(countdownRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both runnables are posted through TheApplication rather than a view, so they are removed
        // here to keep them from running after the activity is gone.
        TheApplication.removeCallbacks(countdownRunnable);
        TheApplication.removeCallbacks(jumpRunnable);

        if(EventBus.getDefault().isRegistered(eventSubscriber)){
            EventBus.getDefault().unregister(eventSubscriber);
        }
    }

    private final MainThreadSubscriber<AdClickEvent> eventSubscriber = new MainThreadSubscriber<AdClickEvent>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdClickEvent event) {
            // Only clicks on this screen's slot 119 ad matter. Returning afterwards goes through
            // onResume to MainActivity.
            if (event.getSlotId() == 119) {
                isInterrupted = true;
                TheApplication.removeCallbacks(countdownRunnable);
            }
        }
    };
}
