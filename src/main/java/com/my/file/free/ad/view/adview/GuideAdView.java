/*
 * Supplies the ad configuration for the guide screen. createSupporter builds an AdConfig once and
 * caches it, and addAdFactories registers eight AdViewFactory instances under different integer
 * keys, each turning an AdSlot into a View. Native factories store the children of their view in
 * the inherited adContainer, adCover, adIcon, adDetail, adTitle and installButton fields. The
 * Google native factories also register those children as asset views before attaching the ad. The
 * three banner factories wrap a ready banner view in the same inflated container layout and pass
 * both to AdBannerBinder. Unlike the other two screens, this builder never calls enableDefaults,
 * so only the factories added here are registered.
 */
package com.my.file.free.ad.view.adview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.bd.mopub.mopubstate.CsMopubView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.NativeAd;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.ad.view.AbsAdView;
import com.my.file.free.ad.view.AdConfig;
import com.my.file.free.ad.view.AdViewFactory;

import unnamed.AdBannerBinder;
import unnamed.AdSlot;

/**
 * Both constructors only defer to AbsAdView; the screen-specific part is the factory set below.
 */
public class GuideAdView extends AbsAdView {
    public GuideAdView(Context context) {
        super(context);
    }

    public GuideAdView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected AdConfig createSupporter() {
        // Lazily builds the config and caches it in the inherited adSupporter field. Every later
        // call returns the cached instance without adding the factories again.
        if (adSupporter == null) {
            AdConfig.Builder builder = new AdConfig.Builder();
            // Type and factories go onto the builder before build(), so the built config includes
            // them.
            builder.setAdType(10);
            addAdFactories(builder);
            adSupporter = builder.build();
            return adSupporter;
        } else {
            return adSupporter;
        }
    }

    /**
     * Left empty, so nothing extra happens after an ad is bound here.
     */
    @Override
    protected void onAdBound() {

    }

    private void addAdFactories(AdConfig.Builder builder) {
        // With a null builder no factory is registered, and the config is built without them.
        if (builder != null) {
            // The factory keyed 16 inflates the guide content layout unattached. The child ids
            // here, such as ad_cover, ad_detali and btn_ad_download, differ from the result-screen
            // layouts, so they must match the guide layouts.
            builder.addFactory(new AdViewFactory(16) {
                @Override
                public View createView(AdSlot slot) {
                    NativeContentAdView admobContent = (NativeContentAdView) LayoutInflater.from(getContext())
                            .inflate(R.layout.ad_guide_admob_content, GuideAdView.this, false);

                    //ViewGroup父布局
                    adContainer = admobContent.findViewById(R.id.ad_container);
                    //大图ViewImageView
                    adCover = (ImageView) admobContent.findViewById(R.id.ad_cover);
                    //logo图片
                    adIcon = (ImageView) admobContent.findViewById(R.id.ad_icon);
                    //文字细节
                    adDetail = (TextView) admobContent.findViewById(R.id.ad_detali);
                    //标题
                    adTitle = (TextView) admobContent.findViewById(R.id.ad_title);
                    //安装按钮
                    installButton = (TextView) admobContent.findViewById(R.id.btn_ad_download);

                    //标题
                    admobContent.setHeadlineView(adTitle);
                    //细节
                    admobContent.setBodyView(adDetail);
                    //logo
                    admobContent.setLogoView(adIcon);
                    //安装按钮
                    admobContent.setCallToActionView(installButton);
                    //大图
                    admobContent.setImageView(adCover);
                    // Asset views are all registered above before setNativeAd, which lets the
                    // Google SDK map each asset to its view when the ad is attached.
                    admobContent.setNativeAd(slot.getContentAd());

                    return admobContent;
                }
            });
            // The factory keyed 8 mirrors the content factory with the install layout. It
            // registers an icon view where the content ad registers a logo view.
            builder.addFactory(new AdViewFactory(8) {
                @Override
                public View createView(AdSlot slot) {
                    NativeAppInstallAdView admobInstall = (NativeAppInstallAdView) LayoutInflater.from(getContext())
                            .inflate(R.layout.ad_guide_admob_install, GuideAdView.this, false);
                    //adview
                    adContainer = admobInstall.findViewById(R.id.ad_container);
                    //大图ViewImageView
                    adCover = (ImageView) admobInstall.findViewById(R.id.ad_cover);
                    //logo图片
                    adIcon = (ImageView) admobInstall.findViewById(R.id.ad_icon);
                    //文字细节
                    adDetail = (TextView) admobInstall.findViewById(R.id.ad_detali);
                    //标题
                    adTitle = (TextView) admobInstall.findViewById(R.id.ad_title);
                    //安装按钮
                    installButton = (TextView) admobInstall.findViewById(R.id.btn_ad_download);

                    //标题
                    admobInstall.setHeadlineView(adTitle);
                    //细节
                    admobInstall.setBodyView(adDetail);
                    //大图
                    admobInstall.setImageView(adCover);
                    //logo
                    admobInstall.setIconView(adIcon);
                    //安装按钮
                    admobInstall.setCallToActionView(installButton);
                    // The ad from slot.getAppInstallAd() is attached only after every asset view
                    // has been set.
                    admobInstall.setNativeAd(slot.getAppInstallAd());
                    return admobInstall;
                }
            });
            // The factory keyed 64 uses the MoPub NativeAd's own createAdView and renderAdView.
            // After that it looks up the same ids inside the rendered view.
            builder.addFactory(new AdViewFactory(64) {
                @Override
                public View createView(AdSlot slot) {
                    NativeAd mopubNative = slot.getMopubNative();
                    View view = mopubNative.createAdView(TheApplication.getAppContext(), GuideAdView.this);
                    mopubNative.renderAdView(view);
                    adContainer = view.findViewById(R.id.ad_container);
                    //大图ViewImageView
                    adCover = (ImageView) view.findViewById(R.id.ad_cover);
                    //logo图片
                    adIcon = (ImageView) view.findViewById(R.id.ad_icon);
                    //文字细节
                    adDetail = (TextView) view.findViewById(R.id.ad_detali);
                    //标题
                    adTitle = (TextView) view.findViewById(R.id.ad_title);
                    //安装按钮
                    installButton = (TextView) view.findViewById(R.id.btn_ad_download);
                    //准备就绪
                    mopubNative.prepare(view);
                    // prepare(view) was called after the lookups, so the returned view is already
                    // registered for MoPub impression and click tracking.
                    return view;
                }
            });
            // The factories keyed 2 and 1 both inflate ad_guide_admob_native and only store its
            // children in the fields. No ad object is attached to them in this method.
            builder.addFactory(new AdViewFactory(2) {
                @Override
                public View createView(AdSlot slot) {
                    FrameLayout csCommon = (FrameLayout) LayoutInflater.from(getContext())
                            .inflate(R.layout.ad_guide_admob_native, GuideAdView.this, false);

                    //adview
                    adContainer = csCommon.findViewById(R.id.ad_container);
                    //大图ViewImageView
                    adCover = (ImageView) csCommon.findViewById(R.id.ad_cover);
                    //logo图片
                    adIcon = (ImageView) csCommon.findViewById(R.id.ad_icon);
                    //文字细节
                    adDetail = (TextView) csCommon.findViewById(R.id.ad_detali);
                    //标题
                    adTitle = (TextView) csCommon.findViewById(R.id.ad_title);
                    //安装按钮
                    installButton = (TextView) csCommon.findViewById(R.id.btn_ad_download);
                    // Returned unattached, leaving placement to the caller.
                    return csCommon;
                }
            });
            // Same body as the factory keyed 2, so both need to change together.
            builder.addFactory(new AdViewFactory(1) {
                @Override
                public View createView(AdSlot slot) {
                    FrameLayout csCommon = (FrameLayout) LayoutInflater.from(getContext())
                            .inflate(R.layout.ad_guide_admob_native, GuideAdView.this, false);

                    //adview
                    adContainer = csCommon.findViewById(R.id.ad_container);
                    //大图ViewImageView
                    adCover = (ImageView) csCommon.findViewById(R.id.ad_cover);
                    //logo图片
                    adIcon = (ImageView) csCommon.findViewById(R.id.ad_icon);
                    //文字细节
                    adDetail = (TextView) csCommon.findViewById(R.id.ad_detali);
                    //标题
                    adTitle = (TextView) csCommon.findViewById(R.id.ad_title);
                    //安装按钮
                    installButton = (TextView) csCommon.findViewById(R.id.btn_ad_download);
                    return csCommon;
                }
            });
            // The three banner factories keyed 512, 128 and 1024 share one container layout. Each
            // adds its banner and passes the slot, its priority, the container and the banner to
            // AdBannerBinder.bind.
            builder.addFactory(new AdViewFactory(512) {
                @Override
                public View createView(AdSlot slot) {
                    FrameLayout bannerContainer = (FrameLayout) LayoutInflater.from(getContext())
                            .inflate(R.layout.ad_clean_result_applock_result_banner, GuideAdView.this, false);
                    // The AdMob banner comes from slot.getAdMobView().
                    AdView adMobBanner = slot.getAdMobView();
                    bannerContainer.addView(adMobBanner);
                    AdBannerBinder.bind(TheApplication.getAdContext(), slot, slot.getPriority(), bannerContainer, adMobBanner);
                    return bannerContainer;
                }
            });
            builder.addFactory(new AdViewFactory(128) {
                @Override
                public View createView(AdSlot slot) {
                    FrameLayout bannerContainer = (FrameLayout) LayoutInflater.from(getContext())
                            .inflate(R.layout.ad_clean_result_applock_result_banner, GuideAdView.this, false);
                    // The MoPub banner is read from the inherited ad field rather than from slot.
                    MoPubView view = ad.getMopubView();
                    bannerContainer.addView(view);
                    AdBannerBinder.bind(TheApplication.getAdContext(), slot, slot.getPriority(), bannerContainer, view);
                    return bannerContainer;
                }
            });
            // The factory keyed 1024 handles a CsMopubView, also read from the inherited ad field.
            builder.addFactory(new AdViewFactory(1024) {
                @Override
                public View createView(AdSlot slot) {
                    FrameLayout bannerContainer = (FrameLayout) LayoutInflater.from(getContext())
                            .inflate(R.layout.ad_clean_result_applock_result_banner, GuideAdView.this, false);
                    CsMopubView csMopubView = ad.getCsMopubView();
                    bannerContainer.addView(csMopubView);
                    // The binder gets the ad context from TheApplication, as the other two banner
                    // factories do.
                    AdBannerBinder.bind(TheApplication.getAdContext(), slot, slot.getPriority(), bannerContainer, csMopubView);
                    return bannerContainer;
                }
            });
        }
    }
}
