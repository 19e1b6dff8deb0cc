/*
 * A singleton that turns event-bus events into calls on its own AppLockDispatcher. ComponentState
 * events start a top-component check, ComponentHolder events a lock-rule check, NamedValue events
 * a process kill, and LockerChangedEvent a reload of the locked packages. The constructor
 * registers the hub and two inner subscribers. One shows an interstitial when an ad load for slot
 * 500 returns bundles and keeps it in currentAd; the other reports clicks whose slot matches that
 * ad.
 */
package com.my.file.free.function.applock.manager;

import android.content.ComponentName;
import android.content.Context;

import com.cs.bd.ad.bean.AdModuleInfoBean;
import com.my.file.free.TheApplication;
import com.my.file.free.eventbus.MainThreadSubscriber;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdBannerBinder;
import unnamed.AdBundle;
import unnamed.AdClickEvent;
import unnamed.AdFactory;
import unnamed.AdLoadEvent;
import unnamed.AdLoader;
import unnamed.AdSlot;
import unnamed.ComponentHolder;
import unnamed.ComponentState;
import unnamed.LockerChangedEvent;
import unnamed.NamedValue;
import unnamed.PreferenceCache;
import unnamed.StatisticsReporter;
import unnamed.TopAppNotLockedEvent;

public class LockEventHub {

    private static LockEventHub instance = null;

    private AppLockDispatcher dispatcher = null;

    private Context context = null;

    private boolean adShowing = false;

    /**
     * The last ad built from a load result. Click events are compared against its slot id.
     */
    private AdSlot currentAd;

    private LockEventHub() {
        this.context = TheApplication.getAppContext();
        this.dispatcher = new AppLockDispatcher(this.context);

        // Field initializers run before the constructor body, so both inner subscribers already
        // exist here. The isRegistered guard avoids a second registration of the load subscriber,
        // which EventBus rejects with an exception.
        TheApplication.getEventBus().register(this);
        TheApplication.getEventBus().register(adCloseSubscriber);
        if (!TheApplication.getEventBus().isRegistered(adResultSubscriber)) {
            TheApplication.getEventBus().register(adResultSubscriber);
        }
    }

    public static LockEventHub getInstance() {
        if (instance == null) {
            instance = new LockEventHub();
        }

        return instance;
    }

    public void onTopComponentChanged(ComponentName componentName) {
        dispatcher.onTopComponentChanged(componentName);
    }

    public void checkPackageLock(String packageName) {
        dispatcher.checkPackageLock(packageName);
    }

    public void killPackage(String packageName) {
        dispatcher.killPackageProcesses(packageName);
    }

    public void refreshLockedApps() {
        dispatcher.reloadLockedPackages();
    }

    @Subscribe
    public void onEventMainThread(ComponentState event) {
        // The dispatcher decides whether this new top component needs checking at all.
        this.onTopComponentChanged(event.getComponent());
    }

    @Subscribe
    public void onEventMainThread(ComponentHolder event) {
        this.checkPackageLock(event.getComponent().getPackageName());
    }

    @Subscribe
    public void onEventMainThread(NamedValue event) {
        // LockerController and LockerManagerActivity post the locked package name as a NamedValue
        // when a locker is reset or fails, which leads here to killing that package's processes.
        this.killPackage(event.value);
    }

    @Subscribe
    public void onEventMainThread(TopAppNotLockedEvent evt) {
        this.dispatcher.unused();
    }

    @Subscribe
    public void onEventMainThread(LockerChangedEvent evt) {
        // The locked list is refreshed only on this event; the monitor otherwise keeps its cached
        // copy.
        this.refreshLockedApps();
    }

    private final MainThreadSubscriber<AdClickEvent> adCloseSubscriber = new MainThreadSubscriber<AdClickEvent>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdClickEvent event) {
            // A click is reported only for the ad currently held. Clicks for other slots, or
            // clicks before any ad has loaded, are dropped.
            if (currentAd != null && currentAd.getSlotId() == event.getSlotId()) {
                AdBannerBinder.reportClick(TheApplication.getAppContext(), currentAd);
            }
        }
    };

    private final MainThreadSubscriber<AdLoadEvent> adResultSubscriber = new MainThreadSubscriber<AdLoadEvent>() {

        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdLoadEvent event) {
            if (event == null || event.getSlotId() != 500) {
                return;
            }
            int slotId = event.getSlotId();
            ArrayList<AdBundle> result = event.getAdBundles();
            AdModuleInfoBean info = event.getModuleInfo();

            // The load is marked finished with AdLoader before the result is inspected, so an
            // empty or null result still ends it.
            AdLoader.getInstance().onLoadFinished(slotId);
            if (result == null || result.size() <= 0) {
                return;
            }
            // Only the first bundle is used. The show time goes under "ad_applock_full" before
            // display, and only one of the three interstitial kinds is shown, each logging the
            // same statistics field.
            AdSlot ad = AdFactory.createAdSlot(slotId, result.get(0), info);
            AdBannerBinder.reportShow(TheApplication.getAppContext(), ad);
            if (ad != null) {
                currentAd = ad;

                long nowTime = System.currentTimeMillis();
                PreferenceCache.getInstance(TheApplication.getAppContext()).putLong("ad_applock_full", nowTime);

                if (ad.isAdMobInterstitial()) {
                    StatisticsReporter.reportStatisticsFields(new String[]{"t000_AD_appad"});
                    ad.getAdMobInterstitial().show();
                } else if (ad.isFacebookInterstitial()) {
                    StatisticsReporter.reportStatisticsFields(new String[]{"t000_AD_appad"});
                    ad.getFacebookInterstitial().show();
                } else if (ad.isMoPubInterstitial()) {
                    StatisticsReporter.reportStatisticsFields(new String[]{"t000_AD_appad"});
                    ad.getMopubInterstitial().show();
                }
            }
        }
    };

}
