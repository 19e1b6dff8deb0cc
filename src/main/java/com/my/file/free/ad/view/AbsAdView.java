/*
 * A base view that waits for an ad load result on the application event bus and turns the first
 * loaded ad into views. On attach it registers click and load subscribers and gives the AdConfig
 * one factory per ad kind. When a matching AdLoadEvent arrives, it builds an AdSlot from the first
 * bundle, and inflateAd clears old children and runs the factory for that kind, which inflates
 * into this view and fills the shared view fields. bindAd then binds content and tracking to those
 * fields. Subclasses supply the AdConfig and an onAdBound hook.
 */
package com.my.file.free.ad.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.widget.Space;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.bd.ad.bean.AdModuleInfoBean;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.NativeAd;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.eventbus.MainThreadSubscriber;
import com.my.file.free.util.ScreenUtils;
import com.my.file.free.util.Logger2;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdBannerBinder;
import unnamed.AdCacheManager;
import unnamed.AdBundle;
import unnamed.AdFactory;
import unnamed.AdLoadEvent;
import unnamed.AdClickEvent;
import unnamed.AdLoader;
import unnamed.AdSlot;
import unnamed.AdViewHelper;

public abstract class AbsAdView extends LinearLayout implements View.OnClickListener {

    private final String tag = "AbsAdView";

    /**
     * Decides which ad type this view accepts, and holds the view factories that inflateAd looks
     * up by ad kind code.
     */
    protected AdConfig adSupporter;
    /**
     * Null until a matching load event arrives; every inflate and bind method reads it.
     */
    protected AdSlot ad;
    /**
     * Reassigned by whichever native inflate method ran last, and these are the views bindAd binds
     * into; the two banner paths leave them as they were.
     */
    protected View adContainer;
    protected ImageView adCover;
    protected ImageView adIcon;
    protected TextView adTitle;
    protected TextView adDetail;
    protected TextView installButton;
    private AdActionListener actionListener;

    public AbsAdView(Context context) {
        this(context, null);
    }

    /**
     * createSupporter runs inside this constructor, before any subclass field initializers, so
     * implementations must not depend on their own fields.
     */
    public AbsAdView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        adSupporter = createSupporter();
    }

    /**
     * Called during construction, and again from getAdSupporter whenever the config is null.
     */
    abstract protected AdConfig createSupporter();

    /**
     * Runs at the end of inflateAd, after any factory output has been added.
     */
    abstract protected void onAdBound();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribing on attach and unsubscribing on detach limits event delivery to the time the
        // view is on screen.
        registerBuses();
    }

    @Override
    protected void onDetachedFromWindow() {
        unregisterBuses();
        super.onDetachedFromWindow();
    }

    public void setAdSupporter(AdConfig adSupporter) {
        this.adSupporter = adSupporter;
    }

    public AdConfig getAdSupporter() {
        if (adSupporter == null) {
            adSupporter = createSupporter();
        }
        return adSupporter;
    }

    public View getAdContainer() {
        return adContainer;
    }

    public ImageView getAdCoverView() {
        return adCover;
    }

    public ImageView getAdIconView() {
        return adIcon;
    }

    public TextView getAdTitleView() {
        return adTitle;
    }

    public TextView getAdDetailView() {
        return adDetail;
    }

    public TextView getInstallButton() {
        return installButton;
    }

    /**
     * Each registration is guarded by isRegistered because greenrobot EventBus throws if the same
     * subscriber is registered twice, and this view can be attached more than once.
     */
    public void registerBuses() {
        if(!TheApplication.getEventBus().isRegistered(clickSubscriber)) {
            TheApplication.getEventBus().register(clickSubscriber);
        }
        if(!TheApplication.getEventBus().isRegistered(loadSubscriber)) {
            TheApplication.getEventBus().register(loadSubscriber);
        }
        if(adSupporter != null) {
            // Factories must be in place before a load event is handled, since inflateAd looks
            // them up by code.
            bindActions();
            if (AdLoader.getInstance().isLoading(adSupporter.getAdType())) {
                AdLoader.getInstance().notifyCachedAd(adSupporter.getAdType());
            }
        }
    }

    private void unregisterBuses() {
        if (TheApplication.getEventBus().isRegistered(clickSubscriber)) {
            TheApplication.getEventBus().unregister(clickSubscriber);
        }
        if (TheApplication.getEventBus().isRegistered(loadSubscriber)) {
            TheApplication.getEventBus().unregister(loadSubscriber);
        }
    }

    /**
     * Must run after inflateAd so the title, detail, button, icon, cover and container fields
     * refer to the newly inflated views. Impression and show are reported each time it runs.
     */
    protected void bindAd() {
        if (ad != null) {
            Log.d("BBB","走了吗");
            Context context = TheApplication.getAppContext();
            AdBannerBinder.bindTitle(ad, adTitle);
            AdBannerBinder.bindDescription(ad, adDetail);
            AdBannerBinder.bindCallToAction(ad, installButton);
            AdBannerBinder.bindIcon(context, ad, adIcon);
            AdBannerBinder.bindCover(context, ad, adCover);
            AdBannerBinder.reportImpression(ad);
            AdBannerBinder.registerViews(context, ad, ad.getPriority(), adContainer, adCover,
                    adIcon, adDetail, adTitle, installButton);
            AdBannerBinder.reportShow(TheApplication.getAppContext(), ad);
        }
    }

    private void inflateAd() {
        if (ad != null) {
            removeAllViews();
            // Maps the ad kind to a factory code, and the first check that matches wins: 8 AdMob
            // app install, 16 AdMob content, 1 Facebook native, 2 app center, 64 MoPub native, 128
            // MoPub banner, 512 AdMob banner, and 1024 when isCsMoPubBanner holds.
            AdViewFactory factory = null;
            Log.d("CCC","mAd 类型 "+ ad.getType());
            if (ad.isAdMobAppInstall()) {
                Log.d("CCC","isAdmobNativeInsallAd");
                factory = adSupporter.getFactory(8);
            } else if (ad.isAdMobContent()) {
                Log.d("CCC","isAdmobNativeContentAd");
                factory = adSupporter.getFactory(16);
            } else if (ad.isFacebookNative()) {
                Log.d("CCC","isFbNativeAd");
                factory = adSupporter.getFactory(1);
            } else if (ad.isAppCenterAd()) {
                Log.d("CCC","isAppCenterAd");
                factory = adSupporter.getFactory(2);
            } else if (ad.isMoPubNative()) {
                Log.d("CCC","isMoPubNative");
                factory = adSupporter.getFactory(64);
            } else if (ad.isMoPubBanner()) {
                Log.d("CCC","isMoPubBannerAd");
                factory = adSupporter.getFactory(128);
            } else if (ad.isAdMobBanner()) {
                Log.d("CCC","isAdmobBannerAd");
                factory = adSupporter.getFactory(512);
            } else if (ad.isCsMoPubBanner()) {
                Log.d("CCC","iscsMopubBannerAd");
                factory = adSupporter.getFactory(1024);
            }
            // The factories from bindActions inflate straight into this view and return null, so
            // this addView is skipped for them. When no check matches or getFactory returns null,
            // only onAdBound runs.
            if (factory != null) {
                View v = factory.createView(ad);
                if (v != null) {
                    addView(v);
                }
            }
            onAdBound();
        }
    }

    /**
     * Clicking the given view passes the Facebook ad choices page to ScreenUtils.openUrl; a null
     * view is ignored.
     */
    protected void setFbChoiceAction(View view) {
        if (view != null) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScreenUtils.openUrl(TheApplication.getAppContext(), "https://m.facebook.com/ads/ad_choices");
                }
            });
        }
    }

    private void inflateAppInstallAd() {
        // Inflated with attachToRoot set to false so this parent's layout params apply without
        // adding the view yet; it is added once all asset views are set.
        NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(getContext()).
                inflate(R.layout.layout_permission_alarm_ad_admob_app_install,
                        this, false);
        adContainer = adView.findViewById(R.id.ad_container);
        adCover = adView.findViewById(R.id.ad_head);
        adIcon = adView.findViewById(R.id.ad_icon);
        adTitle = adView.findViewById(R.id.ad_info_title);
        adDetail = adView.findViewById(R.id.ad_info_detail);
        installButton = adView.findViewById(R.id.ad_action);
        installButton.setText(TheApplication.getAppContext().getResources().getString(R.string.ad_install_now));
        ImageView closeBtn = adView.findViewById(R.id.iv_wifi_state_ad_close);

        // Asset views are registered on the native ad view before setNativeAd hands it the ad.
        adView.setHeadlineView(adTitle);
        adView.setImageView(adCover);
        adView.setBodyView(adDetail);
        adView.setCallToActionView(installButton);
        adView.setIconView(adIcon);
        adView.setNativeAd(ad.getAppInstallAd());

        addView(adView);

        if (closeBtn != null) {
            // The close button sends its click to onClick, which clears the whole ad.
            closeBtn.setOnClickListener(this);
        }
    }

    private void inflateContentAd() {
        NativeContentAdView adView = (NativeContentAdView)LayoutInflater.from(getContext()).
                inflate(R.layout.layout_permission_alarm_ad_admob_content, this,
                        false);
        adContainer = adView.findViewById(R.id.ad_container);
        adCover = adView.findViewById(R.id.ad_head);
        adIcon = adView.findViewById(R.id.ad_icon);
        adTitle = adView.findViewById(R.id.ad_info_title);
        adDetail = adView.findViewById(R.id.ad_info_detail);
        installButton = adView.findViewById(R.id.ad_action);
        installButton.setText(TheApplication.getAppContext().getResources().getString(R.string.ad_install_now));
        ImageView closeBtn = adView.findViewById(R.id.iv_wifi_state_ad_close);

        adView.setHeadlineView(adTitle);
        adView.setImageView(adCover);
        adView.setBodyView(adDetail);
        adView.setCallToActionView(installButton);
        // Content ads put the logo into the icon view, where app install ads use setIconView.
        adView.setLogoView(adIcon);
        adView.setNativeAd(ad.getContentAd());

        addView(adView);

        if (closeBtn != null) {
            closeBtn.setOnClickListener(this);
        }
    }

    /** facebook ad*/
    private void inflateFbAd() {
        // Facebook ads use the generic layout, with its ad choice icon wired to the choices page.
        // No native-ad wrapper holds the assets; bindAd registers them afterwards.
        FrameLayout fbContainer = (FrameLayout) LayoutInflater.from(getContext()).
                inflate(R.layout.layout_permission_alarm_ad, this, false);
        ImageView adChoice = fbContainer.findViewById(R.id.iv_ad_choice);
        setFbChoiceAction(adChoice);

        adContainer = fbContainer.findViewById(R.id.ad_container);
        adCover = fbContainer.findViewById(R.id.ad_head);
        adIcon = fbContainer.findViewById(R.id.ad_icon);
        adTitle = fbContainer.findViewById(R.id.ad_info_title);
        adDetail = fbContainer.findViewById(R.id.ad_info_detail);
        installButton = fbContainer.findViewById(R.id.ad_action);
        installButton.setText(TheApplication.getAppContext().getResources().getString(R.string.ad_install_now));
        ImageView closeBtn = fbContainer.findViewById(R.id.iv_wifi_state_ad_close);

        addView(fbContainer);

        if (closeBtn != null) {
            closeBtn.setOnClickListener(this);
        }
    }

    /** appcenter ad*/
    private void inflateAppCenterAd() {
        FrameLayout appcenterContainer = (FrameLayout) LayoutInflater.from(getContext()).
                inflate(R.layout.layout_permission_alarm_ad, this, false);
        // App center ads reuse the same layout with the ad choice and flat icons hidden.
        ImageView adChoice = appcenterContainer.findViewById(R.id.iv_ad_choice);
        if (adChoice != null) {
            adChoice.setVisibility(View.GONE);
        }

        View flat = appcenterContainer.findViewById(R.id.iv_ad_flat);
        flat.setVisibility(View.GONE);

        adContainer = appcenterContainer.findViewById(R.id.ad_container);
        adCover = appcenterContainer.findViewById(R.id.ad_head);
        adIcon = appcenterContainer.findViewById(R.id.ad_icon);
        adTitle = appcenterContainer.findViewById(R.id.ad_info_title);
        adDetail = appcenterContainer.findViewById(R.id.ad_info_detail);
        installButton = appcenterContainer.findViewById(R.id.ad_action);
        installButton.setText(TheApplication.getAppContext().getResources().getString(R.string.ad_install_now));
        ImageView closeBtn = appcenterContainer.findViewById(R.id.iv_wifi_state_ad_close);

        addView(appcenterContainer);
        if (closeBtn != null) {
            closeBtn.setOnClickListener(this);
        }
    }

    /** mopub ad*/
    private void inflateMopubNativeAd() {
        NativeAd mopubAd = ad.getMopubNative();
        // MoPub creates and renders its own view, and the ids looked up below come from that
        // rendered layout. Unlike the other native paths, the call-to-action text is not set here,
        // and prepare is called only after the icons are hidden.
        View mopubView = mopubAd.createAdView(TheApplication.getInstance(), null);
        mopubAd.renderAdView(mopubView);
        View tipTextView = mopubView.findViewById(R.id.ad_mopub_tip_layout);
        tipTextView.setVisibility(View.VISIBLE);

        adContainer = mopubView.findViewById(R.id.ad_container);
        adCover = mopubView.findViewById(R.id.ad_head);
        adIcon = mopubView.findViewById(R.id.ad_icon);
        adTitle = mopubView.findViewById(R.id.ad_info_title);
        adDetail = mopubView.findViewById(R.id.ad_info_detail);
        installButton = mopubView.findViewById(R.id.ad_action);
        ImageView closeBtn = mopubView.findViewById(R.id.iv_wifi_state_ad_close);
        ImageView flat = mopubView.findViewById(R.id.iv_ad_flat);
        flat.setVisibility(View.GONE);
        ImageView choice = mopubView.findViewById(R.id.iv_ad_choice);
        choice.setVisibility(View.GONE);

        mopubAd.prepare(mopubView);

        addView(mopubView);
        if (closeBtn != null) {
            closeBtn.setOnClickListener(this);
        }
    }

    /** mopub banner ad*/
    private void inflateMopubBannerAd() {
        MoPubView moPubView = ad.getMopubView();
        // 加个空白padding
        Space space = new Space(TheApplication.getAppContext());
        // 10 dp converted to pixels for the current display, for example 30 px at density 3.
        int spacePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,  TheApplication.getAppContext().getResources().getDisplayMetrics());
        LayoutParams spaceLp = new LayoutParams(LayoutParams.MATCH_PARENT, spacePx);
        addView(space,spaceLp);
        // 显示广告
        AdViewHelper.attachView(this, moPubView);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        // Index 0 places the banner before the spacer added just above.
        addView(moPubView, 0, lp);

    }

    /** Admob Banner*/
    private void inflateAdmobBannerAd() {
        AdView adView = ad.getAdMobView();
        // 加个空白padding
        Space space = new Space(TheApplication.getAppContext());
        int spacePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,  TheApplication.getAppContext().getResources().getDisplayMetrics());
        LayoutParams spaceLp = new LayoutParams(LayoutParams.MATCH_PARENT, spacePx);
        addView(space,spaceLp);
        // 显示广告
        AdViewHelper.attachView(this, adView);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.LEFT |Gravity.CENTER_VERTICAL;
        // Same spacer and index-0 placement as the MoPub banner path.
        addView(adView, 0, lp);
    }

    /**
     * The close buttons of the native layouts are wired here. Removing every child hides the ad
     * but leaves the bus subscriptions in place.
     */
    @Override
    public void onClick(View v) {
        removeAllViews();
    }

    /**
     * Registers one factory per code, and each one inflates into this view as a side effect and
     * returns null. This runs on every attach, so addFactories is called again each time.
     */
    private void bindActions() {
        adSupporter.addFactories(new AdViewFactory(8) {
            @Override
            public View createView(AdSlot ad) {
                inflateAppInstallAd();
                return null;
            }
        }, new AdViewFactory(16) {
            @Override
            public View createView(AdSlot ad) {
                inflateContentAd();
                return null;
            }
        }, new AdViewFactory(1) {

            @Override
            public View createView(AdSlot ad) {
                inflateFbAd();
                return null;
            }
        }, new AdViewFactory(2) {

            @Override
            public View createView(AdSlot ad) {
                inflateAppCenterAd();
                return null;
            }
        }, new AdViewFactory(64) {

            @Override
            public View createView(AdSlot ad) {
                inflateMopubNativeAd();
                return null;
            }
        }, new AdViewFactory(128) {

            @Override
            public View createView(AdSlot ad) {
                inflateMopubBannerAd();
                return null;
            }
        }, new AdViewFactory(512) {

            @Override
            public View createView(AdSlot ad) {
                inflateAdmobBannerAd();
                return null;
            }
        });
    }

    public void setAdActionListener(AdActionListener listener) {
        actionListener = listener;
    }

    /**
     * onAdClicked follows a click report for this view's slot, and onAdTypeSelected receives the
     * AdSlot type after a loaded ad is inflated and bound.
     */
    public interface AdActionListener {
        void onAdClicked();
        void onAdTypeSelected(int type);
    }

    /**
     * Every registered ad view receives every click event, so comparing slot ids keeps each view
     * to its own clicks.
     */
    private final MainThreadSubscriber<AdClickEvent> clickSubscriber = new MainThreadSubscriber<AdClickEvent>() {

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void onEventMainThread(AdClickEvent event) {

            if (ad != null && ad.getSlotId() == event.getSlotId()) {
                Log.d("BBB", "Absd点击了 " + ad.getPriority());
                AdBannerBinder.reportClick(TheApplication.getAppContext(), ad);
                if (actionListener != null) {
                    actionListener.onAdClicked();
                }
            }
        }
    };

    private final MainThreadSubscriber<AdLoadEvent> loadSubscriber = new MainThreadSubscriber<AdLoadEvent>() {

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void onEventMainThread(AdLoadEvent event) {
            // The event's slot id is used as the ad type and checked against the config, so a view
            // only reacts to loads of its own type.
            int adType = event.getSlotId();
            if (adSupporter == null) {
                Logger2.d(tag, "AdSupporter is null");
            } else if (adSupporter.isAdType(adType)) {
                if (EventBus.getDefault().isRegistered(loadSubscriber)) {
                    EventBus.getDefault().unregister(loadSubscriber);
                }

                ArrayList<AdBundle> adList = event.getAdBundles();
                AdModuleInfoBean moduleInfo = event.getModuleInfo();
                // onLoadFinished is called for every matching event, whether or not it carries
                // ads.
                AdLoader.getInstance().onLoadFinished(adType);
                if (adList != null && adList.size() > 0) {
                    // Only the first bundle is used; a null or empty list leaves the current ad
                    // and views as they were.
                    ad = AdFactory.createAdSlot(adType, adList.get(0), moduleInfo);
                    inflateAd();
                    bindAd();
                    if (actionListener != null) {
                        actionListener.onAdTypeSelected(ad.getType());
                    }
                }

                // Module info is cached for every matching event, with or without ads.
                AdCacheManager.getInstance().cache(moduleInfo);
            }
        }
    };
}
