/*
 * Runs a first-launch guide that shows storage usage and offers two paths: skip to MainActivity,
 * or start an analysis that leads to FileAnalyzeActivity. FileAnalyzePresenter drives the screen
 * through the view callbacks, and showContent fills a pager with a phone page plus an sd page when
 * more than one storage volume exists. Starting the analysis requests an ad for slot 120 and opens
 * a scanning dialog at the same time. The adDismissed and pendingJump flags hold the jump until
 * the dialog has closed and any interstitial that was shown has sent its slot-120 AdClickEvent2.
 * EventBus subscribers are registered in onCreate and unregistered in onDestroy.
 */
package com.my.file.free.home.guideanalyze;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cs.bd.ad.bean.AdModuleInfoBean;
import com.cs.bd.ad.params.AdSet;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.eventbus.MainThreadSubscriber;
import com.my.file.free.function.fileanalyze.FileAnalyzeContract;
import com.my.file.free.function.fileanalyze.CircleIndicateView;
import com.my.file.free.function.fileanalyze.FileAnalyzeActivity;
import com.my.file.free.function.fileanalyze.FileAnalyzePresenter;
import com.my.file.free.function.fileanalyze.FragmentListPagerAdapter;
import com.my.file.free.function.fileanalyze.StorageInfoProvider;
import com.my.file.free.globaldata.GlobalFileManager;
import com.my.file.free.home.HomeKeyHelper;
import com.my.file.free.home.MainActivity;
import com.my.file.free.util.FileUtils;
import com.my.file.free.util.Logger2;
import com.my.file.free.util.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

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
import unnamed.CircleRotateAnimation;
import unnamed.CustomDialog;
import unnamed.PreferenceCache;
import unnamed.StatisticsBean;
import unnamed.StatisticsReporter;

public class GuideAnalyzeActivity extends AppCompatActivity implements FileAnalyzeContract.FileAnalyzeView {

    private ProgressBar loadingBar;
    private HomeKeyHelper guideHelper;
    private FileAnalyzePresenter presenter;

    private ViewPager pager;
    private CircleIndicateView firstIndicator;
    private CircleIndicateView secondIndicator;
    private ImageView magnifierView;
    private CircleRotateAnimation scanAnimation;
    private CustomDialog analyzeDialog;
    private TextView statusText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_analyze_activity);
        TheApplication.getInstance().setGuideShowing(true);
        // The three subscribers are kept in final fields so that the same instances can be
        // unregistered in onDestroy.
        EventBus.getDefault().register(adLoadSubscriber);
        EventBus.getDefault().register(analyzeDoneSubscriber);
        EventBus.getDefault().register(adCloseSubscriber);
        presenter = new FileAnalyzePresenter(this, new StorageInfoProvider());
        findViewById(R.id.clean_guid_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The skip path goes straight to MainActivity and sets first_guide_show16 to true;
                // the analyze path below does not write this key.
                trackEvent("c000_analy_skip");
                startActivity(new Intent(GuideAnalyzeActivity.this, MainActivity.class));
                PreferenceCache.getInstance(getApplicationContext()).putBoolean("first_guide_show16", true);
                finish();
            }
        });
        findViewById(R.id.home_button_analyze).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackEvent("c000_analy_analy");
                final WeakReference<GuideAnalyzeActivity> refer = new WeakReference<>(GuideAnalyzeActivity.this);
                // Requests an ad for slot 120 with three allowed types; the result arrives later
                // as an AdLoadEvent handled by adLoadSubscriber.
                AdLoader.getInstance().loadAd(refer.get(),120, 1, null, true, new AdSet.AdType[]{AdTypes.ADTYPE_39_2, AdTypes.ADTYPE_11_ANY, AdTypes.ADTYPE_8_2});
                // Both flags are reset before the dialog opens. adDismissed stays true unless an
                // interstitial is actually shown, so with no ad the dialog's dismissal leads
                // straight to FileAnalyzeActivity.
                adDismissed = true;
                pendingJump = false;
                showAnalyzeDialog();
            }
        });
        initViews();
        // presenter.start runs after initViews so that any view callback it makes finds
        // loadingBar, pager and the indicators already assigned.
        presenter.start();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A new HomeKeyHelper is created and registered on each resume and unregistered in
        // onPause, so only one is registered while the activity is in front.
        startGuideHelper();
        presenter.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.guideHelper.unregister();
        presenter.pause();
    }

    public void initViews() {
        loadingBar = findViewById(R.id.loading);
        pager = findViewById(R.id.page);
        firstIndicator = findViewById(R.id.one_indicate);
        secondIndicator = findViewById(R.id.two_indicate);
        firstIndicator.setRadius(ScreenUtils.dpToPx(3));
        secondIndicator.setRadius(ScreenUtils.dpToPx(3));
    }

    @Override
    public void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshView() {

    }

    @Override
    public void showContent() {
        loadingBar.setVisibility(View.GONE);
        // With more than one storage path there are two pages, phone and sd, and red marks the
        // current one; otherwise there is a single phone page and the indicators are hidden.
        if (hasMultipleStorages()) {
            PhoneAnalyzeFragment phoneFragment = new PhoneAnalyzeFragment();
            SdAnalyzeFragment sdFragment = new SdAnalyzeFragment();
            List<Fragment> fragments = new ArrayList<>();
            fragments.add(phoneFragment);
            fragments.add(sdFragment);
            List<String> titles = new ArrayList<>();
            titles.add("phone");
            titles.add("sd");
            firstIndicator.setBackgroundColor(Color.RED);
            secondIndicator.setBackgroundColor(Color.parseColor("#4b5668"));
            FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments, titles);
            pager.setAdapter(adapter);
            // Position 0 is the phone page and any other position is the sd page, so the red and
            // grey colours swap between the two indicators.
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    if (position == 0) {
                        firstIndicator.setBackgroundColor(Color.RED);
                        secondIndicator.setBackgroundColor(Color.parseColor("#4b5668"));
                    } else {
                        secondIndicator.setBackgroundColor(Color.RED);
                        firstIndicator.setBackgroundColor(Color.parseColor("#4b5668"));
                    }
                }
            });
        } else {
            firstIndicator.setVisibility(View.GONE);
            secondIndicator.setVisibility(View.GONE);
            PhoneAnalyzeFragment phoneFragment = new PhoneAnalyzeFragment();
            List<Fragment> fragments = new ArrayList<>();
            fragments.add(phoneFragment);
            List<String> titles = new ArrayList<>();
            titles.add("phone");
            FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments, titles);
            pager.setAdapter(adapter);
        }
    }

    @Override
    public void showUsagePercent(float progress) {
    }

    /**
     * Returns true only when FileUtils reports more than one storage volume path; a null array, an
     * empty one or a single path gives false.
     */
    public boolean hasMultipleStorages() {
        String[] paths = FileUtils.getStorageVolumePaths(TheApplication.getAppContext());
        if (paths != null) {
            return paths.length > 1;
        }
        return false;
    }


    /**
     * Handles only slot 120. The first bundle becomes pendingAd and is reported as shown. If it is
     * an AdMob, Facebook or MoPub interstitial, adDismissed is cleared before show, so the
     * dialog's dismissal waits for the ad; other ad kinds leave adDismissed true and are not shown
     * here.
     */
    private final MainThreadSubscriber<AdLoadEvent> adLoadSubscriber = new MainThreadSubscriber<AdLoadEvent>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(final AdLoadEvent e) {
            int adId = e.getSlotId();
            if (adId == 120) {
                final ArrayList<AdBundle> adBundles = e.getAdBundles();
                AdModuleInfoBean adModuleInfoBean = e.getModuleInfo();

                // AdLoader is told that the slot has finished loading before the bundle check, so
                // this happens even when the event carries no ads.
                AdLoader.getInstance().onLoadFinished(adId);

                if (adBundles != null && adBundles.size() > 0) {
                    AdSlot pendingAd = AdFactory.createAdSlot(adId, adBundles.get(0), adModuleInfoBean);
                    AdBannerBinder.reportShow(GuideAnalyzeActivity.this, pendingAd);
                    if (pendingAd != null) {
                        GuideAnalyzeActivity.this.pendingAd = pendingAd;
                        if (pendingAd.isAdMobInterstitial()) {
                            adDismissed = false;
                            pendingAd.getAdMobInterstitial().show();
                        } else if (pendingAd.isFacebookInterstitial()) {
                            adDismissed = false;
                            pendingAd.getFacebookInterstitial().show();
                        } else if (pendingAd.isMoPubInterstitial()) {
                            adDismissed = false;
                            pendingAd.getMopubInterstitial().show();
                        }
                    }
                }
            }
        }
    };

    private AdSlot pendingAd;

    /**
     * Reports a click for pendingAd when an AdClickEvent carries the same slot id as the ad
     * currently held.
     */
    private final MainThreadSubscriber<AdClickEvent> adCloseSubscriber = new MainThreadSubscriber<AdClickEvent>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdClickEvent e) {
            if (pendingAd != null && pendingAd.getSlotId() == e.getSlotId()) {
                AdBannerBinder.reportClick(TheApplication.getAppContext(), pendingAd);
            }
        }
    };

    /**
     * adDismissed is false only while a shown interstitial has not yet sent its slot-120
     * AdClickEvent2. pendingJump is true when the dialog closed during that time, which defers the
     * jump to FileAnalyzeActivity.
     */
    private boolean adDismissed = true;
    private boolean pendingJump = false;

    private final MainThreadSubscriber<AdClickEvent2> analyzeDoneSubscriber = new MainThreadSubscriber<AdClickEvent2>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdClickEvent2 event) {
            // The !adDismissed check ignores events when no interstitial is pending, so a second
            // event cannot start FileAnalyzeActivity twice.
            if (event != null && event.getSlotId() == 120 && !adDismissed) {
                adDismissed = true;
                if (pendingJump) {
                    pendingJump = false;
                    Intent intent = new Intent(GuideAnalyzeActivity.this, FileAnalyzeActivity.class);
                    intent.putExtra("form_guide", true);
                    startActivity(intent);
                    finish();
                }
            }
        }
    };

    private String[] analyzeMessages = {"Memory detection...", "Scanning for new files...", "Scanning for large files..."};

    /**
     * The ticker increments before it reads, so starting at 2 makes the first tick use index 3 % 3
     * = 0, the memory detection message, and later ticks cycle through all three in order.
     */
    int messageIndex = 2;
    /**
     * Rewrites statusText and reschedules itself 500 ms later on each run, until
     * TheApplication.removeTask removes it; if statusText is null it stops without rescheduling.
     */
    private Runnable messageTicker = new Runnable() {
        @Override
        public void run() {
            if (statusText != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messageIndex++;
                        statusText.setText(analyzeMessages[messageIndex % analyzeMessages.length]);
                        TheApplication.postTaskDelayed(messageTicker, 500);
                    }
                });
            }
        }
    };

    /**
     * Builds and shows the non-cancelable scan dialog, sized from the screen with a fallback of
     * 1080 by 1920 when the screen size is unknown.
     */
    private void showAnalyzeDialog() {
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();
        if (screenWidth <= 0 || screenHeight <= 0) {
            screenWidth = 1080;
            screenHeight = 1920;
        }
        // The compound assignment truncates back to int: 1080 × 0.7777778 gives 840, and 1920 ×
        // 0.40625 gives 780.
        screenWidth *= 0.7777778f;
        screenHeight *= 0.40625f;
        analyzeDialog = new CustomDialog.Builder(this)
                .setLayout(R.layout.file_analyze_dialog)
                .setGravity(screenWidth, screenHeight)
                .setCancelable(false)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (scanAnimation != null) {
                            scanAnimation.cancel();
                        }
                        if (adDismissed) {
                            pendingJump = false;
                            Intent intent = new Intent(GuideAnalyzeActivity.this, FileAnalyzeActivity.class);
                            intent.putExtra("form_guide", true);
                            startActivity(intent);
                            finish();
                        } else {
                            pendingJump = true;
                        }
                    }
                })
                .build();
        // The magnifier and status views belong to the dialog layout. Without the magnifier view
        // neither the ticker nor the animation starts, and nothing in this method dismisses the
        // dialog.
        magnifierView = (ImageView) analyzeDialog.findView(R.id.magnifying_class);
        statusText = (TextView) analyzeDialog.findView(R.id.analyzer_src);
        if (magnifierView != null) {
            TheApplication.postTask(messageTicker);
            final long timestamp = System.currentTimeMillis();
            scanAnimation = new CircleRotateAnimation(ScreenUtils.dpToPx(8), magnifierView.getMeasuredWidth(), magnifierView.getMeasuredHeight());
            scanAnimation.setDuration(1200);
            // A repeat count of -1 repeats without end, so the animation finishes only through
            // cancel.
            scanAnimation.setRepeatCount(-1);
            scanAnimation.setInterpolator(new LinearInterpolator());
            magnifierView.startAnimation(scanAnimation);
            scanAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // cancel ends the animation and reaches this callback, which closes the dialog
                    // and so runs its dismiss listener.
                    if (analyzeDialog != null && analyzeDialog.isShowing()) {
                        analyzeDialog.dismiss();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // Checked at each 1200 ms repeat: the scan stops once the file data is loaded
                    // and more than 3000 ms have passed. If loading finishes early, the third
                    // repeat, at about 3600 ms, is the first to qualify.
                    if (GlobalFileManager.getInstance().isLoaded()) {
                        if ((System.currentTimeMillis() - timestamp) > 3000l) {
                            scanAnimation.cancel();
                            // Resetting messageIndex to 2 makes a later ticker start again from
                            // the first message.
                            messageIndex = 2;
                            TheApplication.removeTask(messageTicker);
                        }
                    }
                }
            });
        }
        analyzeDialog.show();
    }

    /**
     * Back is ignored; the guide is left through its buttons.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(adLoadSubscriber);
        EventBus.getDefault().unregister(analyzeDoneSubscriber);
        EventBus.getDefault().unregister(adCloseSubscriber);
        presenter.stop();
        if (scanAnimation != null) {
            scanAnimation.cancel();
        }
        analyzeDialog = null;
        TheApplication.removeTask(messageTicker);
    }

    private void startGuideHelper() {
        this.guideHelper = new HomeKeyHelper(this);
        this.guideHelper.setListener(new HomeKeyHelper.HomeKeyListener() {
            @Override
            public void onHomePressed() {
                trackEvent("c000_analy_end");
            }

            @Override
            public void onRecentPressed() {
            }
        });
        this.guideHelper.register();
    }

    /**
     * Reports the operation id to statistics and logs it under the CleanTrashActivity tag.
     */
    private void trackEvent(String event) {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = event;
        StatisticsReporter.reportStatistics(bean);
        Logger2.log("CleanTrashActivity", event);
    }

}
