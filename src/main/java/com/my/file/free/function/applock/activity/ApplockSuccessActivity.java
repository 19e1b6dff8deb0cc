/*
 * Shows the screen that follows a successful app lock: it requests an ad for slot 122 and a native
 * ad for slot 118, then plays a wave and four icon fly-off animations before revealing the
 * locked-app count. When the last icon finishes, a ready slot-122 interstitial is shown, and
 * otherwise showResult runs at once; after an interstitial, an AdClickEvent2 for slot 122 brings
 * the result and the one-time no-ad dialog. The native ad card slides in only after showResult's
 * animation has set animationDone, and pendingAdCard holds an earlier request until then. EventBus
 * subscribers registered in onCreate and released in onDestroy link ad events to these steps. The
 * static fromGuide flag set by start turns on the guide panel, blocks back and gates statistics.
 */
package com.my.file.free.function.applock.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.bd.ad.bean.AdModuleInfoBean;
import com.cs.bd.ad.params.AdSet;
import com.cs.bd.ad.sdk.MoPubAdConfig;
import com.cs.bd.ad.sdk.MoPubNativeConfig;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;
import com.my.file.free.BaseActivity;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.ad.view.AbsAdView;
import com.my.file.free.ad.view.AdConfig;
import com.my.file.free.ad.view.adview.CleanResultAndAppLockAdView;
import com.my.file.free.eventbus.MainThreadSubscriber;
import com.my.file.free.function.noad.AdsRemovedEvent;
import com.my.file.free.function.noad.NoAdDialogManager;
import com.my.file.free.home.HomeKeyHelper;
import com.my.file.free.home.MainActivity;
import com.my.file.free.home.guideanalyze.GuideAnalyzeActivity;
import com.my.file.free.function.brightestflashlightpro.widget.wave.WaveView;
import com.my.file.free.util.Logger2;
import com.my.file.free.util.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdBannerBinder;
import unnamed.AdBundle;
import unnamed.AdClickEvent;
import unnamed.AdClickEvent2;
import unnamed.AdFactory;
import unnamed.AdLoadEvent;
import unnamed.AdLoader;
import unnamed.AdSlot;
import unnamed.AdTypes;
import unnamed.ABConfigManager;
import unnamed.DrawerConfig;
import unnamed.NewAppInstallMonitor;
import unnamed.PreferenceCache;
import unnamed.StatisticsBean;
import unnamed.StatisticsReporter;

/**
 * 加锁成功
 */

public class ApplockSuccessActivity extends BaseActivity {

    /**
     * The four numbered icons fly off in the order five, four, three, two; successImage is scaled
     * in by showResult and faded out or back in as the ad card shows or hides.
     */
    private ImageView fiveImage;
    private ImageView fourImage;
    private ImageView threeImage;
    private ImageView twoImage;
    private ImageView successImage;

    private WaveView waveView;

    /**
     * Distances each icon travels, with signs flipped per icon so every icon heads to a different
     * corner.
     */
    private int offsetX;
    private int offsetY;
    private int screenWidth;
    private int screenHeight;

    /**
     * Reports a click only when the event's slot id matches currentAd; before an interstitial has
     * been picked, currentAd is null and every event is ignored.
     */
    private final MainThreadSubscriber<AdClickEvent> adClosedListener = new MainThreadSubscriber<AdClickEvent>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdClickEvent event) {
            if(currentAd != null && currentAd.getSlotId() == event.getSlotId()){
                AdBannerBinder.reportClick(TheApplication.getAppContext(), currentAd);
            }
        }
    };
    /**
     * Slot 122 is the slot loadAd requests, so this event finishes the path left open when
     * animateIcons shows an interstitial instead of calling showResult.
     */
    private final MainThreadSubscriber<AdClickEvent2> adLoadListener = new MainThreadSubscriber<AdClickEvent2>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdClickEvent2 event) {
            if (event != null && event.getSlotId() == 122) {
                showResult();
                showNoAdDialog();
            }
        }
    };

    private CleanResultAndAppLockAdView adView;
    private LinearLayout resultLayout;
    private TextView resultText;
    /**
     * animationDone becomes true when showResult's animation ends, or when the activity finishes
     * for lack of extras; it gates both showAdCard and the back key.
     */
    private boolean animationDone;
    /**
     * Set when the native ad picks a type before the result is revealed, so that showResult's end
     * listener slides the card in later.
     */
    private boolean pendingAdCard;

    private HomeKeyHelper homeKeyHelper;
    private TextView titleView;

    /**
     * Static, so it is written by start before the activity exists and read by onCreate,
     * onBackPressed and reportEvent; the most recent start call decides it for any instance.
     */
    private static boolean fromGuide;
    /**
     * Assigned only in animateIcons once an ad slot has been built, so adClosedListener can match
     * slot ids.
     */
    private AdSlot currentAd;
    private CardView adCard;
    private DrawerConfig lockInfo;

    /**
     * The flag is stored before launching because onCreate reads it from the static field, not
     * from the intent; cnt travels as arg_app_num and becomes the result text.
     */
    public static void start(Context context,int cnt,boolean guide,boolean isFirDrawerApp) {
        fromGuide = guide;
        if (context != null) {
            if(isFirDrawerApp){
                NewAppInstallMonitor.getInstance().register();
            }
            Intent intent = new Intent(context, ApplockSuccessActivity.class);
            // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
            // an Activity, such as the application context.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("arg_app_num",cnt);
            context.startActivity(intent);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock_success);

        // All three subscribers must be released in onDestroy; this activity itself receives
        // AdsRemovedEvent through releaseAd.
        EventBus.getDefault().register(adClosedListener);
        EventBus.getDefault().register(adLoadListener);
        EventBus.getDefault().register(this);

        // Requested before any view work so the slot-122 ad can load during the roughly 7000 ms of
        // animation; the result is read back with getLoadedAd(122) at the end.
        loadAd();
        titleView = findViewById(R.id.tv_common_action_bar_title);
        titleView.setText(R.string.drawer_app_locker);

        // In guide mode the title is hidden and the guide panel's button text and target both
        // follow the DrawerConfig analysis-guide switch; a null config counts as the switch being
        // off.
        if(fromGuide) {
            TheApplication.getInstance().setFromGuide(true);
            titleView.setVisibility(View.GONE);
            findViewById(R.id.form_guide).setVisibility(View.VISIBLE);
            TextView next = findViewById(R.id.next);
            lockInfo = ABConfigManager.getInstance().getDrawerConfig();
            if(lockInfo != null && lockInfo.isAnalysisGuideSwitch()){
                next.setText(getText(R.string.no_now));
            }else {
                next.setText(getText(R.string.start_now));
            }
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both branches finish this screen, because onBackPressed does nothing while
                    // fromGuide is set; the off branch also stores first_guide_show16 and tells
                    // MainActivity it came from the guide.
                    if(lockInfo != null && lockInfo.isAnalysisGuideSwitch()) {
                        reportEvent("c000_lock_start");
                        startActivity(new Intent(ApplockSuccessActivity.this, GuideAnalyzeActivity.class));
                        finish();
                    }else{
                        PreferenceCache.getInstance(TheApplication.getAppContext()).putBoolean("first_guide_show16",true);
                        Intent intent = new Intent(ApplockSuccessActivity.this,
                                MainActivity.class);
                        intent.putExtra("form_guide",true);
                        startActivity(intent);
                        ApplockSuccessActivity.this.finish();
                    }
                }
            });
        }

        View titlebar = findViewById(R.id.activity_applock_success_head);
        titlebar.setBackgroundColor(Color.alpha(0x00));
        resultLayout = findViewById(R.id.result_ll);
        resultText = findViewById(R.id.result_tv);
        Bundle bundle = getIntent().getExtras();
        // Without extras there is no count to show, so the activity finishes; the wave and view
        // lookups below still run in that case, and adCard and adView stay null.
        if(bundle != null) {
            int cnt = bundle.getInt("arg_app_num");
            resultText.setText(String.valueOf(cnt));
            adCard = findViewById(R.id.card_view);
            // Tapping the delete button hides the card and lets NoAdDialogManager decide whether
            // to offer its dialog.
            findViewById(R.id.ad_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NoAdDialogManager noAdManager = new NoAdDialogManager();
                    noAdManager.showDialogIfNeeded(ApplockSuccessActivity.this);
                    hideAdCard();
                }
            });
            View examineView = findViewById(R.id.examine_view);
            adView = findViewById(R.id.ad_view);
            AdConfig adConfig = adView.getAdSupporter();
            // Slot 118 is also the ad type given to adView's supporter below, which ties the
            // native request to this view.
            loadNativeAd();
            if(adConfig != null){
                adConfig.setAdType(118);
                adView.setAdLocation(2);
                adView.setAdLocation(2);
                adView.setGloableKidnapView(examineView,
                        adCard);
                adView.setAdActionListener(new AbsAdView.AdActionListener() {
                    @Override
                    public void onAdTypeSelected(int adType) {
                        // Keeps the card from covering the screen before the result is revealed:
                        // the slide-in runs now only if showResult has finished, otherwise it is
                        // deferred through pendingAdCard.
                        if(animationDone) {
                            showAdCard();
                        }else{
                            pendingAdCard = true;
                        }
                    }

                    @Override
                    public void onAdClicked() {
                    }
                });
            }
        }else{
            animationDone = true;
            finish();
        }

        waveView = (WaveView) findViewById(R.id.wave_view);

        fiveImage = (ImageView) findViewById(R.id.five);
        fourImage = (ImageView) findViewById(R.id.four);
        threeImage = (ImageView) findViewById(R.id.three);
        twoImage = (ImageView) findViewById(R.id.two);
        successImage = (ImageView) findViewById(R.id.sucess);

        screenHeight = ScreenUtils.getScreenHeight();
        screenWidth = ScreenUtils.getScreenWidth();

        // Half the screen less 40 dp; for example a 1080 x 1920 px screen with dpToPx(40) = 120
        // gives offsetX 420 and offsetY 840.
        offsetX = screenWidth/2 - ScreenUtils.dpToPx(40);
        offsetY = screenHeight/2 - ScreenUtils.dpToPx(40);

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The wave starts right away and the icons begin 1000 ms later.
        startWave();
    }

    private void loadAd() {
        WeakReference<ApplockSuccessActivity> activityRef = new WeakReference<ApplockSuccessActivity>(this);
        ApplockSuccessActivity activity = activityRef.get();
        // Requests slot 122 with the three listed ad types; nothing waits on this call, and
        // animateIcons later checks whether a result is ready.
        AdLoader.getInstance().loadAd(activity,
                122,
                1,
                null,false,new AdSet.AdType[]{AdTypes.ADTYPE_39_2, AdTypes.ADTYPE_11_ANY, AdTypes.ADTYPE_8_2});
    }

    private void startWave() {
        waveView.startWave();
        TheApplication.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateIcons();
            }
        }, 1000);
    }

    // the icons fly off one after another, then the loaded ad or the result is shown
    private void animateIcons() {
        // Each icon animates for 1000 ms with a 500 ms pause after it, so counting the 1000 ms
        // start delay the ad decision comes 1000 + 4 x 1000 + 4 x 500 = 7000 ms after startWave;
        // five goes down-right, four down-left, three up-right and two up-left, as positive
        // translationY moves down.
        AnimatorSet iconSet = animateIcon(fiveImage, offsetX, offsetY);
        iconSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                TheApplication.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AnimatorSet iconSet = animateIcon(fourImage, -offsetX, offsetY);
                        iconSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                TheApplication.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AnimatorSet iconSet = animateIcon(threeImage, offsetX, -offsetY);
                                        iconSet.addListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);

                                                TheApplication.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        AnimatorSet iconSet = animateIcon(twoImage, -offsetX, -offsetY);
                                                        iconSet.addListener(new AnimatorListenerAdapter() {
                                                            @Override
                                                            public void onAnimationEnd(Animator animation) {
                                                                super.onAnimationEnd(animation);
                                                                TheApplication.postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // A screen left during the sequence shows neither ad nor result.
                                                                        if (isFinishing() || isDestroyed()) {
                                                                            return;
                                                                        }
                                                                        AdLoader adLoader = AdLoader.getInstance();
                                                                        // A null result means the slot-122 ad is not ready
                                                                        // yet, and the result is shown directly instead of
                                                                        // waiting.
                                                                        AdLoadEvent adLoadEvent = adLoader.getLoadedAd(122);
                                                                        if(adLoadEvent != null) {
                                                                            ArrayList<AdBundle> adBundles = adLoadEvent.getAdBundles();
                                                                            AdModuleInfoBean adModule = adLoadEvent.getModuleInfo();
                                                                            if(adBundles != null && adBundles.size() > 0){
                                                                                // Only the first bundle is used; any others are
                                                                                // ignored.
                                                                                AdBundle adBundle = adBundles.get(0);
                                                                                AdSlot currentAd = AdFactory.createAdSlot(adLoadEvent.getSlotId(),
                                                                                        adBundle,adModule);
                                                                                //这里开始展示控件
                                                                                AdBannerBinder.reportShow(ApplockSuccessActivity.this, currentAd);
                                                                                //首先按照顺序展示admob插页
                                                                                if(currentAd == null) {
                                                                                    showResult();
                                                                                }else {
                                                                                    // The field is set only here, so adClosedListener
                                                                                    // matches clicks against this slot.
                                                                                    ApplockSuccessActivity.this.currentAd = currentAd;
                                                                                    // When an interstitial is shown, the result is
                                                                                    // revealed later by adLoadListener; any slot of
                                                                                    // another kind skips straight to showResult.
                                                                                    if(currentAd.isAdMobInterstitial()){
                                                                                        currentAd.getAdMobInterstitial().show();
                                                                                    }else if(currentAd.isFacebookInterstitial()) {
                                                                                        currentAd.getFacebookInterstitial().show();
                                                                                    }else if(currentAd.isMoPubInterstitial()){
                                                                                        currentAd.getMopubInterstitial().show();
                                                                                    }else{
                                                                                        showResult();
                                                                                    }
                                                                                }
                                                                            }else{
                                                                                showResult();
                                                                            }
                                                                        }else{
                                                                            showResult();
                                                                        }
                                                                    }
                                                                }, 500);
                                                            }
                                                        });
                                                    }
                                                }, 500);
                                            }
                                        });
                                    }
                                }, 500);
                            }
                        });
                    }
                }, 500);
            }
        });
    }

    /**
     * The translations have a single target value, so the icon moves from its current offset to
     * (x, y) while fading from 1 to 0 and shrinking from 1.3 to 0.2 over 1000 ms. The set is
     * already running when returned, and a listener the caller adds still receives the end because
     * the animation has not ended yet.
     */
    private AnimatorSet animateIcon(ImageView icon, float x, float y) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator translationY = ObjectAnimator.ofFloat(icon, "translationY", y);
        ObjectAnimator translationX = ObjectAnimator.ofFloat(icon, "translationX", x);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(icon, "alpha", 1.0f, 0.0f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(icon, "scaleX", 1.3f, 0.2f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(icon, "scaleY", 1.3f, 0.2f);
        set.playTogether(translationY, translationX, alpha, scaleX, scaleY);
        set.setDuration(1000);
        set.start();
        return set;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void releaseAd(AdsRemovedEvent event) {
        // Acts only when the application flag says ads are removed; the catch absorbs failures
        // such as adCard being null when the activity started without extras.
        if (TheApplication.adsRemoved) {
            try {
                hideAdCard();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The card rises from one screen height below into place while successImage fades and the
     * result block moves up by two thirds of the screen; with a 1920 px height, integer division
     * gives 1920 / 3 * 2 = 1280 px.
     */
    private void showAdCard(){
        adCard.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator cardY = ObjectAnimator.ofFloat(adCard, "translationY", ScreenUtils.getScreenHeight(), 0f);
        ObjectAnimator scoreX = ObjectAnimator.ofFloat(successImage, "alpha", 1f, 0f);
        ObjectAnimator resultY = ObjectAnimator.ofFloat(resultLayout, "translationY",0f,-ScreenUtils.getScreenHeight()/3*2);
        set.playTogether(cardY, scoreX,resultY);
        set.setDuration(1200);
        set.start();
    }

    /**
     * The card is made GONE first, so its slide back down is not seen; only the result block
     * returning and successImage fading back in are visible. Both the delete button and
     * AdsRemovedEvent lead here.
     */
    private void hideAdCard(){
        adCard.setVisibility(View.GONE);
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator cardY = ObjectAnimator.ofFloat(adCard, "translationY", 0f, ScreenUtils.getScreenHeight());
        ObjectAnimator scoreX = ObjectAnimator.ofFloat(successImage, "alpha", 0f, 1f);
        ObjectAnimator resultY = ObjectAnimator.ofFloat(resultLayout, "translationY",-ScreenUtils.getScreenHeight()/3*2,0f);
        set.playTogether(cardY, scoreX,resultY);
        set.setDuration(1200);
        set.start();
    }

    private void loadNativeAd() {
        // Maps the ids in the native ad layout to the icon, cover image, title, description and
        // call-to-action fields for the MoPub static renderer.
        final ViewBinder.Builder builder = new ViewBinder.Builder(R.layout.ad_clean_result_applock_result_native)
                .iconImageId(R.id.iv_ad_icon)
                .mainImageId(R.id.iv_ad_cover)
                .titleId(R.id.tv_ad_title)
                .textId(R.id.tv_ad_desc)
                .callToActionId(R.id.btn_ad_download);

        MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(builder.build());
        MoPubAdConfig config = new MoPubAdConfig().moPubNativeConfig(new MoPubNativeConfig(moPubStaticNativeAdRenderer, null));
        // Requests slot 118 with the renderer config and the four listed ad types; adView,
        // configured with type 118 in onCreate, displays the result.
        AdLoader.getInstance().loadAd(118, 1, config, true,
                new AdSet.AdType[]{AdTypes.ADTYPE_8_3, AdTypes.ADTYPE_39_3, AdTypes.ADTYPE_0_ANY, AdTypes.ADTYPE_2_ANY});
    }

    /**
     * Stops and fades the wave while successImage overshoots from 0 to 1.1 and settles at 1 over
     * 600 ms; only when that ends does the result block appear, and a pending ad card is shown.
     */
    public void showResult() {
        waveView.stopWave();
        AnimatorSet iconSet = new AnimatorSet();
        ObjectAnimator waveAlpha = ObjectAnimator.ofFloat(waveView, "alpha", 1f, 0f);
        ObjectAnimator scaleAnimX = ObjectAnimator.ofFloat(successImage, "scaleX", 0f, 1.1f, 1f);
        ObjectAnimator scaleAnimY = ObjectAnimator.ofFloat(successImage, "scaleY", 0f, 1.1f, 1f);
        iconSet.playTogether(waveAlpha, scaleAnimX, scaleAnimY);
        iconSet.setDuration(600);
        iconSet.start();

        iconSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                animationDone = true;

                resultLayout.setVisibility(View.VISIBLE);
                if(pendingAdCard){
                    showAdCard();
                }
            }
        });


    }

    public void showNoAdDialog(){
        // SHOW_NOADDIALOG is stored before the delayed show, so the dialog is offered once per
        // stored preference, and a second call within the 1000 ms delay queues nothing.
        boolean isShown = PreferenceCache.getInstance(this).getBoolean("SHOW_NOADDIALOG", false);
        if(!isShown){
            PreferenceCache.getInstance(this).putBoolean("SHOW_NOADDIALOG", true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NoAdDialogManager manager = new NoAdDialogManager();
                    manager.showDialog(ApplockSuccessActivity.this);
                }
            }, 1000);

        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored in guide mode and until the result animation has finished; otherwise the
        // screen closes and the app lock screen is opened.
        if(!fromGuide && animationDone) {
            super.onBackPressed();
            AppLockActivity.start(TheApplication.getAppContext());
        }
    }

    @Override
    protected void onDestroy() {
        // Mirrors the three registrations in onCreate, so the subscribers no longer receive events
        // after the activity is destroyed.
        EventBus.getDefault().unregister(adClosedListener);
        EventBus.getDefault().unregister(adLoadListener);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new helper is built on every resume and stopped in onPause, so Home presses are
        // watched only while the screen is in the foreground.
        initHomeKeyHelper();
    }

    @Override
    protected void onPause() {
        super.onPause();
        homeKeyHelper.stopWatch();
    }

    private void initHomeKeyHelper() {
        homeKeyHelper = new HomeKeyHelper(this);
        homeKeyHelper.setHomeKeyListener(new HomeKeyHelper.HomeKeyListener() {
            @Override
            public void onHomePressed() {
                reportEvent("c000_lock_home");
            }

            @Override
            public void onRecentPressed() {
            }
        });
        homeKeyHelper.startWatch();
    }
    private void reportEvent(String event){
        // Events are sent to statistics only during the guide flow; all other calls do nothing.
        if (fromGuide) {
            StatisticsBean bean = StatisticsBean.create();
            bean.operateId = event;
            StatisticsReporter.reportStatistics(bean);
            Logger2.debug("CleanTrashActivity", event);
        }
    }
}
