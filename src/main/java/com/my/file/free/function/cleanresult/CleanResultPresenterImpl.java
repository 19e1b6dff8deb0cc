/*
 * Loads one ad after the clean-result animation ends, shows it on the view, and reports each show
 * and click to statistics. onResultAnimationEnd registers the load subscriber, records the start
 * time and asks AdLoader to load slot 101. The load subscriber then unregisters itself and builds
 * an AdSlot from the first bundle; if less than 2 seconds have passed since the start time, the
 * display waits until the 2-second mark. Once the ad is shown, the click subscriber is registered
 * so that clicks matching its slot id are reported. destroy releases the ad, drops both
 * subscriptions, clears view and provider, and removes pending Handler work.
 */
package com.my.file.free.function.cleanresult;

import android.content.Intent;
import android.os.Handler;

import com.cs.bd.ad.bean.AdModuleInfoBean;
import com.my.file.free.eventbus.MainThreadSubscriber;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdBannerBinder;
import unnamed.AdBundle;
import unnamed.AdCacheManager;
import unnamed.AdClickEvent;
import unnamed.AdFactory;
import unnamed.AdLoadEvent;
import unnamed.AdLoader;
import unnamed.AdSlot;
import unnamed.StatisticsBean;
import unnamed.StatisticsReporter;

/**
 * 清理结果页面Presenter实现类
 * <p>负责处理广告加载、广告事件订阅、生命周期管理
 */
public class CleanResultPresenterImpl implements CleanResultContracts.ResultPresenter {

    // 视图引用
    private CleanResultContracts.ResultView view;
    
    // Context提供者
    private CleanResultContracts.ContextProvider contextProvider;
    
    // Handler
    private Handler handler;
    
    // 上次广告加载时间
    private long lastLoadTime;
    
    // 当前显示的广告
    private AdSlot currentAd;

    // 广告点击事件订阅者
    private final MainThreadSubscriber<AdClickEvent> adClickSubscriber = new MainThreadSubscriber<AdClickEvent>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdClickEvent event) {
            // destroy sets the view and provider to null, so events delivered after teardown stop
            // here.
            if (view == null || contextProvider == null) {
                return;
            }
            // Only a click whose slot id equals the shown ad's slot counts. Before any ad is
            // shown, currentAd is null and clicks are ignored.
            if (currentAd != null && currentAd.getSlotId() == event.getSlotId()) {
                AdBannerBinder.reportClick(contextProvider.getContext(), currentAd);
                reportAdClick();
            }
        }
    };

    // 广告加载事件订阅者
    private final MainThreadSubscriber<AdLoadEvent> adLoadSubscriber = new MainThreadSubscriber<AdLoadEvent>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdLoadEvent event) {
            int adPosition = event.getSlotId();

            if (view == null || contextProvider == null) {
                return;
            }

            // Only slot 101, the slot requested in onResultAnimationEnd, is handled. Events for
            // other slots return here and leave this subscriber registered.
            if (adPosition != 101) {
                return;
            }

            // Unregistering on the first matching event means one load result is handled per
            // registration.
            if (EventBus.getDefault().isRegistered(adLoadSubscriber)) {
                EventBus.getDefault().unregister(adLoadSubscriber);
            }

            ArrayList<AdBundle> adDataList = event.getAdBundles();
            AdModuleInfoBean adModuleInfoBean = event.getModuleInfo();
            // AdLoader is told the load finished even when no bundle arrived.
            AdLoader.getInstance().onLoadFinished(adPosition);
            // A null or empty bundle list shows nothing, but the module info is still cached
            // below.
            if (adDataList != null && adDataList.size() > 0) {
                // Example: if the event arrives 500 ms after lastLoadTime, delta is 500 and
                // display is posted 1500 ms later, so the ad appears 2 seconds after loading
                // began. If it arrives at 2500 ms, the ad is shown at once.
                long delta = System.currentTimeMillis() - lastLoadTime;
                long interval = 2000;
                // 距开始加载不足2秒时延迟展示广告
                if (delta < interval) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The screen may have been destroyed during the delay, so the guard is
                            // checked again when the runnable runs.
                            if (view == null || contextProvider == null) {
                                return;
                            }
                            // The click subscriber is registered before the slot is built, so it
                            // is already listening when the ad reaches the screen.
                            EventBus.getDefault().register(adClickSubscriber);
                            if (view == null || contextProvider == null) {
                                return;
                            }
                            // Only the first bundle in the list becomes the displayed ad.
                            currentAd = AdFactory.createAdSlot(adPosition, adDataList.get(0), adModuleInfoBean);
                            view.onAdLoaded(currentAd);
                            AdBannerBinder.reportShow(contextProvider.getContext(), currentAd);
                            reportAdShow();
                        }
                    }, (interval - delta));
                } else {
                    EventBus.getDefault().register(adClickSubscriber);
                    if (view == null || contextProvider == null) {
                        return;
                    }
                    currentAd = AdFactory.createAdSlot(adPosition, adDataList.get(0), adModuleInfoBean);
                    view.onAdLoaded(currentAd);
                    AdBannerBinder.reportShow(contextProvider.getContext(), currentAd);
                    reportAdShow();
                }
            }

            // Module info is handed to AdCacheManager whether or not an ad was shown.
            AdCacheManager.getInstance().cache(adModuleInfoBean);
        }
    };

    /**
     * 构造函数
     * @param view 视图
     * @param contextProvider Context提供者
     */
    CleanResultPresenterImpl(CleanResultContracts.ResultView view, 
                               CleanResultContracts.ContextProvider contextProvider) {
        this.view = view;
        this.contextProvider = contextProvider;
        // new Handler() binds to the constructing thread's Looper, so delayed displays run on that
        // thread.
        this.handler = new Handler();
    }

    @Override
    public void handleIntent(Intent data) {
        // 清理结果页不需要处理Intent
    }

    @Override
    public void resume() {
        // 清理结果页不需要在resume时做特殊处理
    }

    @Override
    public void pause() {
        // 清理结果页不需要在pause时做特殊处理
    }

    @Override
    public void destroy() {
        // The shown ad is released and cleared, so the report methods find no current ad
        // afterwards.
        if (currentAd != null) {
            AdBannerBinder.destroy(currentAd);
            currentAd = null;
        }
        // The isRegistered checks let destroy run whether or not either subscription is active.
        if (EventBus.getDefault().isRegistered(adLoadSubscriber)) {
            EventBus.getDefault().unregister(adLoadSubscriber);
        }
        if (EventBus.getDefault().isRegistered(adClickSubscriber)) {
            EventBus.getDefault().unregister(adClickSubscriber);
        }
        // Clearing these makes the subscribers' null guards return early for any event that is
        // still queued.
        view = null;
        contextProvider = null;
        if (handler != null) {
            // A null token removes every pending runnable, including a delayed ad display that has
            // not run yet.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void handleBackPressed(boolean isFinishing) {
        // Back always closes the screen through the view, whatever isFinishing says. After destroy
        // the view is null and nothing happens.
        if (view != null) {
            view.finishScreen();
        }
    }

    @Override
    public void onResultAnimationEnd() {
        // The subscriber is registered before the load is requested, so the result event cannot
        // arrive before anyone is listening.
        if (!EventBus.getDefault().isRegistered(adLoadSubscriber)) {
            EventBus.getDefault().register(adLoadSubscriber);
        }
        // Start time for the 2-second minimum delay that the load subscriber applies.
        lastLoadTime = System.currentTimeMillis();
        AdLoader adLoader = AdLoader.getInstance();
        int adPosition = 101;
        // When canLoad is false, no load is requested here. The subscriber then stays registered
        // until an event for slot 101 arrives or destroy runs.
        if (adLoader.canLoad(adPosition)) {
            AdLoader.getInstance().loadAd(adPosition);
        }
    }

    /**
     * Reports a click with the current ad's priority as the entrance value. Does nothing if no ad
     * is current.
     */
    private void reportAdClick() {
        if (currentAd != null) {
            StatisticsBean statisticsBean = StatisticsBean.create();
            statisticsBean.operateId = "f000_ad_click";
            statisticsBean.entrance = String.valueOf(currentAd.getPriority());
            StatisticsReporter.reportStatistics(statisticsBean);
        }
    }

    /**
     * Same as reportAdClick but with the show operation id. It is sent after each display.
     */
    private void reportAdShow() {
        if (currentAd != null) {
            StatisticsBean statisticsBean = StatisticsBean.create();
            statisticsBean.operateId = "f000_ad_show";
            statisticsBean.entrance = String.valueOf(currentAd.getPriority());
            StatisticsReporter.reportStatistics(statisticsBean);
        }
    }

}
