/*
 * Runs the junk-clean screen: it starts a clean task for the size passed in the launching intent,
 * plays a spinning animation, then reveals a result panel showing the cleaned size, with ads
 * layered on top. onCreate reads the intent extras, registers the activity and two subscribers on
 * the EventBus, and initViews wires the views and either starts cleaning or jumps straight to a
 * zero-size result. When the cleanView animation ends, a loaded interstitial for slot 122 is shown
 * if there is one, and the result animation then waits for an AdClickEvent2 on that slot;
 * otherwise the result animation plays at once. The native ad card for slot 123 slides in only
 * after the result panel is visible, which the animationDone and pendingResultAnim flags
 * coordinate. In guide mode the back key is blocked, and a Next button routes to the next guide
 * screen or the home screen.
 */
package com.my.file.free.function.trash;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.bd.ad.bean.AdModuleInfoBean;
import com.cs.bd.ad.params.AdSet;
import com.cs.bd.ad.sdk.MoPubAdConfig;
import com.cs.bd.ad.sdk.MoPubNativeConfig;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.ad.view.AbsAdView;
import com.my.file.free.ad.view.AdConfig;
import com.my.file.free.ad.view.adview.CleanResultAndAppLockAdView;
import com.my.file.free.eventbus.MainThreadSubscriber;
import com.my.file.free.function.applock.activity.AppLockPreActivity;
import com.my.file.free.function.noad.AdsRemovedEvent;
import com.my.file.free.function.noad.NoAdDialogManager;
import com.my.file.free.function.scanframe.clean.event.CleanStateEvent;
import com.my.file.free.home.MainActivity;
import com.my.file.free.home.HomeKeyHelper;
import com.my.file.free.home.guideanalyze.GuideAnalyzeActivity;
import com.my.file.free.ui.view.CleanResultView;
import com.my.file.free.ui.view.CleanView;
import com.my.file.free.util.FileSizeFormatter2;
import com.my.file.free.util.Logger2;
import com.my.file.free.util.ScreenUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.CleanTask;
import unnamed.CleanTaskCallbacks;
import unnamed.TrashCleanTask;
import unnamed.PreferenceCache;
import unnamed.StatisticsReporter;
import unnamed.StatisticsBean;
import unnamed.AdLoader;
import unnamed.AdFactory;
import unnamed.AdTypes;
import unnamed.AdSlot;
import unnamed.AdBundle;
import unnamed.AdBannerBinder;
import unnamed.AdLoadEvent;
import unnamed.AdClickEvent;
import unnamed.AdClickEvent2;
import unnamed.ABConfigManager;
import unnamed.DrawerConfig;
import unnamed.RateManager;
import unnamed.CleanManager;

/**
 * 清理动画
 */
public class CleanAnimationActivity extends AppCompatActivity implements CleanTaskCallbacks.Listener {

    private CleanView cleanView;
    private LinearLayout cleanIconLayout;
    private LinearLayout cleanSizeSrcLayout;
    private RelativeLayout cleanResultLayout;
    private TextView cleanSizeText;
    private TextView cleanSizeSrcText;
    private CleanResultView cleanResultView;
    private ImageView cleanImageView;
    private TextView sizeText;
    private TextView sizeSrcText;
    //扫描垃圾大小
    private long junkSize;
    /**
     * Display parts of junkSize from FileSizeFormatter2.splitSize: index 0 is the number text and
     * index 1 the unit, which falls back to KB when empty. It stays null when junkSize is not
     * positive.
     */
    private String[] sizeParts;
    private CleanManager cleanManager;
    private HomeKeyHelper homeWatcher;
    /**
     * Set once the result panel is fully visible, or immediately when there was nothing to clean.
     * It gates the back key, the guide Next button and whether a selected native ad card can slide
     * in right away.
     */
    private boolean animationDone;
    /**
     * Set when the native ad type is chosen before animationDone, so that the end of the result
     * animation slides the ad card in instead.
     */
    private boolean pendingResultAnim;
    private DrawerConfig guideInfo;
    /**
     * Launch-source flags read from the intent extras; each one gates the statistics events
     * recorded for that source through recordEvent.
     */
    private boolean fromGuide, fromLow, fromUninstall;
    private CleanResultAndAppLockAdView adView;
    private CardView adCard;
    /**
     * Interstitial slot last shown by showPendingAd; click events are reported against it only
     * when their slot id matches.
     */
    private AdSlot currentAd;
    private CleanTask cleanTask;

    /**
     * 广告事件：解除当前广告的绑定
     */
    private final MainThreadSubscriber<AdClickEvent> taskEventListener = new
            MainThreadSubscriber<AdClickEvent>() {
                @Override
                @Subscribe(threadMode = ThreadMode.MAIN)
                public void onEventMainThread(AdClickEvent event) {
                    // Only clicks whose slot id matches the interstitial this screen showed are
                    // reported; events for other slots are ignored.
                    if (currentAd != null && currentAd.getSlotId() == event.getSlotId()) {
                        AdBannerBinder.reportClick(TheApplication.getContext(), currentAd);
                    }
                }
            };
    private final MainThreadSubscriber<AdClickEvent2> adStateListener = new MainThreadSubscriber<AdClickEvent2>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdClickEvent2 event) {
            // Slot 122 is the id showPendingAd reads its interstitial from, so this event is what
            // brings up the result panel after an interstitial was shown. Null events are skipped.
            if (event != null && event.getSlotId() == 122) {
                playResultAnimation();
                showNoAdDialog();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_trash_animaition);
        // Three separate registrations: the activity itself for its @Subscribe methods, plus the
        // two listener objects. onDestroy unregisters all three.
        EventBus.getDefault().register(this);
        EventBus.getDefault().register(taskEventListener);
        EventBus.getDefault().register(adStateListener);
        // A missing junk_size extra gives -1, which, like 0, takes the empty-result branch in
        // initViews. The flags are read with the form_ key spelling, the same spelling the guide
        // flows below use when they put form_guide.
        junkSize = getIntent().getLongExtra("junk_size", -1);
        fromGuide = getIntent().getBooleanExtra("form_guide", false);
        fromLow = getIntent().getBooleanExtra("form_low", false);
        fromUninstall = getIntent().getBooleanExtra("form_uninstall", false);
        cleanManager = CleanManager.getInstance(this.getApplicationContext());
        // Built before initViews because initViews starts it when there is junk to clean.
        cleanTask = new TrashCleanTask(this);
        initViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void toFinfish(ImageSelectionManager manager) {
        // Receiving any ImageSelectionManager event on the main thread closes this screen.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void releaseAd(AdsRemovedEvent adsRemovedEvent) {
        // Hides the ad card only when the global adsRemoved flag is set. Any exception from hiding
        // is swallowed, so this event cannot crash the screen.
        if (TheApplication.adsRemoved) {
            try {
                hideAdCard();
            } catch (Exception ex) {
            }
        }
    }

    private void initViews() {
        View commonActionBarTitle = findViewById(R.id.tv_common_action_bar_title);
        commonActionBarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Guide mode swaps the action bar title, which otherwise acts as a back button, for a
        // guide title and a Next button.
        if (fromGuide) {
            TheApplication.getInstance().setGuideMode(true);
            commonActionBarTitle.setVisibility(View.GONE);
            findViewById(R.id.guide_title).setVisibility(View.VISIBLE);
            TextView next = findViewById(R.id.clean_guid_next);
            guideInfo = ABConfigManager.getInstance().getDrawerConfig();
            // The button reads "no now" when a further guide screen follows and "start now" when
            // Next leads straight to the home screen. The same condition is checked again on
            // click.
            if (guideInfo != null && (guideInfo.isLockGuideSwitch() || guideInfo.isAnalysisGuideSwitch())) {
                next.setText(getText(R.string.no_now));
            } else {
                next.setText(getText(R.string.start_now));
            }
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps before the result panel is visible are ignored. When both switches are
                    // on, the lock guide wins over the analysis guide. Each target gets form_guide
                    // so it continues in guide mode, and this screen finishes.
                    if (animationDone) {
                        recordEvent("c000_clean_start", fromGuide);
                        if (guideInfo != null && (guideInfo.isLockGuideSwitch() || guideInfo.isAnalysisGuideSwitch())) {
                            if (guideInfo.isLockGuideSwitch()) { //锁屏引导开关打开
                                Intent intent = new Intent(CleanAnimationActivity.this, AppLockPreActivity.class);
                                intent.putExtra("form_guide", true);
                                startActivity(intent);
                                finish();
                            } else { //锁屏引导开关未打开，分析引导开关打开
                                Intent intent = new Intent(CleanAnimationActivity.this, GuideAnalyzeActivity.class);
                                intent.putExtra("form_guide", true);
                                startActivity(intent);
                                finish();
                            }
                        } else { //没有引导，正常进入主页
                            // Only the path that ends the guide stores first_guide_show16 as true
                            // before it opens the main screen.
                            PreferenceCache.getInstance(TheApplication.getContext()).putBoolean(
                                    "first_guide_show16", true);
                            Intent intent = new Intent(CleanAnimationActivity.this, MainActivity.class);
                            intent.putExtra("form_guide", true);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            });
        }

        cleanView = (CleanView) findViewById(R.id.clean);
        cleanIconLayout = (LinearLayout) findViewById(R.id.clean_icon_ly);
        cleanSizeSrcLayout = (LinearLayout) findViewById(R.id.clean_size_src_ly);
        cleanSizeText = (TextView) findViewById(R.id.clean_size_tv);
        cleanSizeSrcText = (TextView) findViewById(R.id.clean_size_src);
        cleanResultView = (CleanResultView) findViewById(R.id.show);
        cleanImageView = (ImageView) findViewById(R.id.clean_iv);
        cleanResultLayout = (RelativeLayout) findViewById(R.id.clean_result);
        sizeText = (TextView) findViewById(R.id.size_tv);
        sizeSrcText = (TextView) findViewById(R.id.size_src);

        adCard = findViewById(R.id.card_view);
        // The delete button hides the card first and then lets NoAdDialogManager decide whether to
        // offer its dialog.
        findViewById(R.id.ad_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAdCard();
                new NoAdDialogManager().showDialogIfNeeded(CleanAnimationActivity.this);
            }
        });

        View examineView = findViewById(R.id.examine_view);
        View cleanResult = findViewById(R.id.ad_view);
        adView = (CleanResultAndAppLockAdView) cleanResult;
        // The native ad view uses slot 123, the same id loadCleanAd requests, and location 1. The
        // supporter may be null, in which case no type is set.
        AdConfig adSupporter = adView.getAdSupporter();
        if (adSupporter != null) {
            adSupporter.setAdType(123);
        }
        adView.setAdLocation(1);
        // examineView and adCard are handed to the ad view before the ad is requested.
        adView.setGloableKidnapView(examineView, adCard);
        loadCleanAd();

        adView.setAdActionListener(new AbsAdView.AdActionListener() {
            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdTypeSelected(int type) {
                // These two events are reported only for the matching launch source, because
                // recordEvent drops keys whose flag is false.
                recordEvent("t000_AD_airauadN", fromLow);
                recordEvent("t000_AD_unsauadN", fromUninstall);
                // If the result panel is already visible, the card slides in now; otherwise
                // pendingResultAnim defers it to the end of playResultAnimation.
                if (animationDone) {
                    showAdCard();
                } else {
                    pendingResultAnim = true;
                }
                adView.registerBuses();
            }
        });
        cleanView.setAnimationEndListener(new CleanView.AnimationEndListener() {
            @Override
            public void onAnimationEnd2() {
                // A shown interstitial takes over, and the result animation then waits for the
                // slot 122 event handled by adStateListener. Without one, the result animation
                // plays straight away.
                if (!showPendingAd()) {
                    playResultAnimation();
                }
            }
        });

        // A positive size is shown in both the spinning header and the result panel, the app is
        // marked as cleaning, and the task starts. Zero or -1 skips the spinning and shows a 0 KB
        // result at once.
        if (junkSize > 0) {
            sizeParts = FileSizeFormatter2.splitSize((double) junkSize);
            cleanSizeText.setText(sizeParts[0]);
            // An empty unit part is shown as KB.
            if (TextUtils.isEmpty(sizeParts[1])) {
                cleanSizeSrcText.setText("KB");
            } else {
                cleanSizeSrcText.setText(sizeParts[1]);
            }

            TheApplication.isCleaning = true;
            cleanView.startSpinning(1000);
            sizeText.setText(sizeParts[0]);
            if (TextUtils.isEmpty(sizeParts[1])) {
                sizeSrcText.setText("KB");
            } else {
                sizeSrcText.setText(sizeParts[1]);
            }
            cleanManager.clearIgnoreState();
            cleanManager.setSuspendSize(System.currentTimeMillis());
            cleanTask.start();
        } else {
            // animationDone is set here directly because no result animation will run to set it.
            // The image pops from 30% to full scale over 400 ms, and the result layout is made
            // fully opaque.
            TheApplication.isCleaning = false;
            cleanIconLayout.setVisibility(View.INVISIBLE);
            cleanView.setVisibility(View.INVISIBLE);
            cleanSizeSrcLayout.setVisibility(View.INVISIBLE);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(cleanImageView, "scaleX", 0.3f, 1.0f),
                    ObjectAnimator.ofFloat(cleanImageView, "scaleY", 0.3f, 1.0f)
            );
            set.setDuration(400);
            set.start();
            animationDone = true;
            cleanResultLayout.setAlpha(1.0f);
            sizeText.setText("0");
            sizeSrcText.setText("KB");
        }
    }

    /**
     * Slides the ad card up from one screen height below into place, while fading the clean image
     * out and lifting the result layout by two thirds of the screen. The offset divides before it
     * multiplies: a height of 1000 gives 1000/3 = 333, and 333 times 2 gives -666.
     */
    private void showAdCard() {
        adCard.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(adCard, "translationY", ScreenUtils.getScreenHeight(), 0),
                ObjectAnimator.ofFloat(cleanImageView, "alpha", 1, 0),
                ObjectAnimator.ofFloat(cleanResultLayout, "translationY", 0, -ScreenUtils.getScreenHeight() / 3 * 2)
        );
        set.setDuration(1500);
        set.start();
    }

    /**
     * Runs the showAdCard motions in reverse over the same 1500 ms, returning the result layout to
     * offset 0 and the image to full opacity.
     */
    private void hideAdCard() {
        adCard.setVisibility(View.GONE);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(adCard, "translationY", 0, ScreenUtils.getScreenHeight()),
                ObjectAnimator.ofFloat(cleanImageView, "alpha", 0, 1),
                ObjectAnimator.ofFloat(cleanResultLayout, "translationY", -ScreenUtils.getScreenHeight() / 3 * 2, 0)
        );
        set.setDuration(1500);
        set.start();
    }

    /**
     * Binds MoPub native assets to the views of the ad layout, then requests slot 123, the id the
     * ad view in initViews is set to, accepting the five listed ad types.
     */
    private void loadCleanAd() {
        final ViewBinder.Builder builder = new ViewBinder.Builder(R.layout.ad_clean_result_applock_result_native)
                .iconImageId(R.id.iv_ad_icon)
                .mainImageId(R.id.iv_ad_cover)
                .titleId(R.id.tv_ad_title)
                .textId(R.id.tv_ad_desc)
                .callToActionId(R.id.btn_ad_download);
        final MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(builder.build());
        final MoPubAdConfig adConfig = new MoPubAdConfig()
                .moPubNativeConfig(new MoPubNativeConfig(moPubStaticNativeAdRenderer, null));
        AdLoader.getInstance().loadAd(123, 1, adConfig, true, new AdSet.AdType[]{AdTypes.ADTYPE_8_3,
                AdTypes.ADTYPE_39_3, AdTypes.ADTYPE_0_ANY, AdTypes.ADTYPE_2_ANY, AdTypes.ADTYPE_8_5});
    }

    /**
     * Three 400 ms fades remove the spinning header while the clean image scales from 30% to full
     * size. The result layout fades in over 200 ms only after that scale ends. animationDone is
     * set and the cleaning flag cleared only after the fade ends, and a native ad chosen earlier
     * is shown at that point.
     */
    private void playResultAnimation() {
        ObjectAnimator animatorClean = ObjectAnimator.ofFloat(cleanView, "alpha", 1, 0);
        animatorClean.setDuration(400);
        animatorClean.start();

        ObjectAnimator animatorSizeSrc = ObjectAnimator.ofFloat(cleanSizeSrcLayout, "alpha", 1, 0);
        animatorSizeSrc.setDuration(400);
        animatorSizeSrc.start();

        ObjectAnimator animatorIcon = ObjectAnimator.ofFloat(cleanIconLayout, "alpha", 1, 0);
        animatorIcon.setDuration(400);
        animatorIcon.start();

        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(cleanImageView, "scaleX", 0.3f, 1.0f),
                ObjectAnimator.ofFloat(cleanImageView, "scaleY", 0.3f, 1.0f)
        );
        set.setDuration(400);
        set.start();

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ObjectAnimator animator = ObjectAnimator.ofFloat(cleanResultLayout, "alpha", 0, 1);
                animator.setDuration(200);
                animator.start();
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        animationDone = true;
                        TheApplication.isCleaning = false;
                        RateManager.getInstance().recordAction(1);
                        if (pendingResultAnim) {
                            showAdCard();
                        }
                    }
                });
            }
        });

        // The result items start animating 150 ms after the header fades begin. runOnUiThread
        // keeps animateItems on the UI thread, whatever thread the delay runs on.
        TheApplication.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cleanResultView.animateItems();
                    }
                });
            }
        }, 150);
    }

    /**
     * Returns true only when a loaded slot 122 ad exists, has at least one bundle, and its first
     * bundle yields an interstitial of one of the three handled kinds, which is then shown. The
     * loaded entry is removed as soon as it is read, so it is used at most once, even when no
     * interstitial results.
     */
    private boolean showPendingAd() {
        boolean result = false;
        AdLoadEvent adLoadedEvent = AdLoader.getInstance().getLoadedAd(122);
        if (adLoadedEvent != null) {
            ArrayList<AdBundle> adBundles = adLoadedEvent.getAdBundles();
            AdModuleInfoBean moduleInfo = adLoadedEvent.getModuleInfo();
            AdLoader.getInstance().removeLoadedAd(122);
            AdLoader.getInstance().removeLoadedAd(122);
            // Only the first bundle is used.
            if (adBundles != null && adBundles.size() > 0) {
                AdSlot adSlot = AdFactory.createAdSlot(122, adBundles
                        .get(0), moduleInfo);
                AdBannerBinder.reportShow(this, adSlot);
                if (adSlot != null) {
                    currentAd = adSlot;
                    if (adSlot.isAdMobInterstitial()) {
                        adSlot.getAdMobInterstitial().show();
                        recordEvent("t000_AD_airauadF", fromLow);
                        recordEvent("t000_AD_unsauadF", fromUninstall);
                    } else if (adSlot.isFacebookInterstitial()) {
                        adSlot.getFacebookInterstitial().show();
                        recordEvent("t000_AD_airauadF", fromLow);
                        recordEvent("t000_AD_unsauadF", fromUninstall);
                    } else if (adSlot.isMoPubInterstitial()) {
                        adSlot.getMopubInterstitial().show();
                        recordEvent("t000_AD_airauadF", fromLow);
                        recordEvent("t000_AD_unsauadF", fromUninstall);
                    } else {
                        // Any other slot kind returns false so that the caller plays the result
                        // animation itself, while currentAd still holds that slot.
                        return result;
                    }
                    result = true;
                }
            }
        }
        return result;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CleanStateEvent cleanStateEvent) {
        if (cleanStateEvent.equals(CleanStateEvent.DELETE_FINISH)) {
        } else if (cleanStateEvent.equals(CleanStateEvent.DELETE_SUSPEND)) {
        }
    }

    @Override
    public void onScanStart() {

    }

    @Override
    public void onProgress(float percent) {

    }

    @Override
    public void onCountChanged(int processedApps) {

    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public void onScanCancelled() {

    }

    @Override
    public void onScanFinish() {

    }

    @Override
    public void onScanReset() {
    }

    /**
     * Outside guide mode, back works only once the result is on screen. In guide mode back is
     * always consumed and only recorded.
     */
    @Override
    public void onBackPressed() {
        if (!fromGuide) {
            if (animationDone) {
                super.onBackPressed();
            }
        } else { //拦截返回键不让用户返回
            recordEvent("c000_lock_back", fromGuide);
        }
    }

    /**
     * SHOW_NOADDIALOG is stored before the delayed show, so this method schedules the dialog at
     * most once for as long as the preference stays true. The Handler binds to the calling thread,
     * which is the main thread when adStateListener calls this, and it shows the dialog after one
     * second.
     */
    public void showNoAdDialog() {
        PreferenceCache pref = PreferenceCache.getInstance(CleanAnimationActivity.this);
        final boolean isAlreadyShow = pref.getBoolean("SHOW_NOADDIALOG", false);
        if (!isAlreadyShow) {
            pref.putBoolean("SHOW_NOADDIALOG", true);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    new NoAdDialogManager().showDialog(CleanAnimationActivity.this);
                }
            }, 1000);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(taskEventListener);
        EventBus.getDefault().unregister(adStateListener);
        // The cleaning flag is reset here even if the result animation never finished.
        TheApplication.isCleaning = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new helper is built on every resume and stopped on pause, so home presses are watched
        // only while the screen is in front.
        startHomeWatcher();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (homeWatcher != null) {
            homeWatcher.stop();
        }
    }

    /**
     * Reports and logs the key only when the flag is true. The parameter takes whichever source
     * flag the caller passes, not only the guide flag.
     */
    private void recordEvent(String key, Boolean fromGuide) {
        if (fromGuide) {
            StatisticsBean statisticsBean = StatisticsBean.create();
            statisticsBean.operateId = key;
            StatisticsReporter.reportStatistics(statisticsBean);
            Logger2.log("CleanTrashActivity", key);
        }
    }

    private void startHomeWatcher() {
        homeWatcher = new HomeKeyHelper(this);
        homeWatcher.setListener(new HomeKeyHelper.OnHomeKeyListener() {
            @Override
            public void onHomePressed() {
                // Home presses are recorded only in guide mode.
                recordEvent("c000_lock_home", fromGuide);
            }

            @Override
            public void onRecentPressed() {

            }
        });
        homeWatcher.start();
    }
}
