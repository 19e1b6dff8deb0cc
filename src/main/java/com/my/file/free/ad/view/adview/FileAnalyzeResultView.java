/*
 * Supplies the ad configuration for the file analysis result screen. createSupporter builds an
 * AdConfig once and keeps it, and addAdFactories registers one AdViewFactory per integer key, each
 * turning an AdSlot into a View. The native factories inflate or receive a layout and store its
 * children in the inherited adContainer, adIcon, adTitle, adDetail, adCover and installButton
 * fields, and the Google ones then register those children as asset views and attach the ad. The
 * banner factories wrap a ready banner in an inflated FrameLayout and pass both to AdBannerBinder.
 * The inherited fields are shared by all factories, so after a call they hold the children of the
 * native view built most recently.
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
 * Both constructors only defer to AbsAdView; all behavior specific to this screen is in the
 * factories below.
 */
public class FileAnalyzeResultView extends AbsAdView {

    public FileAnalyzeResultView(Context context) {
        super(context);
    }

    public FileAnalyzeResultView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected AdConfig createSupporter() {
        // Builds the config on the first call and caches it in the inherited adSupporter field, so
        // later calls return that same instance and the factories are registered only once per
        // view.
        if (adSupporter == null) {
            AdConfig.Builder builder = new AdConfig.Builder();
            // The ad type and all factories must be set before build(), because the config is
            // built from what the builder holds at that moment.
            builder.setAdType(10);
            addAdFactories(builder);
            adSupporter = builder.build();
            return adSupporter;
        } else {
            return adSupporter;
        }
    }

    /**
     * Left empty, so nothing extra runs after an ad is bound in this view.
     */
    @Override
    protected void onAdBound() {

    }

    private void addAdFactories(AdConfig.Builder builder) {
        // A null builder registers nothing, and the config is then built without these factories.
        if (builder != null) {
            // enableDefaults is called before the custom factories are added to the builder.
            builder.enableDefaults();
            // The factory keyed 16 builds its view from slot.getContentAd(). Inflating with
            // attachToRoot false takes the layout params from this view but leaves the returned
            // view unattached.
            builder.addFactory(new AdViewFactory(16) {
                @Override
                public View createView(AdSlot slot) {
                    NativeContentAdView admobContent = (NativeContentAdView) LayoutInflater.from(getContext())
                            .inflate(R.layout.file_analyze_result_admob_native, FileAnalyzeResultView.this, false);

                    //ViewGroup父布局
                    adContainer = admobContent.findViewById(R.id.ad_container);
                    //logo图片
                    adIcon = (ImageView) admobContent.findViewById(R.id.ad_icon);
                    //标题
                    adTitle = (TextView) admobContent.findViewById(R.id.ad_title);
                    //文字细节
                    adDetail = (TextView) admobContent.findViewById(R.id.ad_src);
                    //大图ViewImageView
                    adCover = (ImageView) admobContent
                            .findViewById(R.id.ad_imag);
                    //安装按钮
                    installButton = (TextView) admobContent.findViewById(R.id.ad_detials);

                    // Asset views are registered before setNativeAd so the Google SDK knows which
                    // view shows each asset when the ad is attached. The content ad gets a logo
                    // view, while the install ad below gets an icon view.
                    admobContent.setHeadlineView(adTitle);
                    admobContent.setBodyView(adDetail);
                    admobContent.setImageView(adCover);
                    admobContent.setLogoView(adIcon);
                    admobContent.setCallToActionView(installButton);
                    // Attaching the ad comes last; the asset views registered above are what the
                    // SDK fills and tracks.
                    admobContent.setNativeAd(slot.getContentAd());

                    return admobContent;
                }
            });
            // The factory keyed 8 mirrors the one above but uses the install layout and
            // slot.getAppInstallAd(). It looks up its children by the same ids.
            builder.addFactory(new AdViewFactory(8) {
                @Override
                public View createView(AdSlot slot) {
                    NativeAppInstallAdView admobInstall = (NativeAppInstallAdView) LayoutInflater.from(getContext())
                            .inflate(R.layout.file_analyze_result_admob_native_install, FileAnalyzeResultView.this, false);
                    //adview
                    adContainer = admobInstall.findViewById(R.id.ad_container);
                    //logo图片
                    adIcon = (ImageView) admobInstall.findViewById(R.id.ad_icon);
                    //标题
                    adTitle = (TextView) admobInstall.findViewById(R.id.ad_title);
                    //文字细节
                    adDetail = (TextView) admobInstall.findViewById(R.id.ad_src);
                    //大图ViewImageView
                    adCover = (ImageView) admobInstall
                            .findViewById(R.id.ad_imag);
                    //安装按钮
                    installButton = (TextView) admobInstall
                            .findViewById(R.id.ad_detials);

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
                    // setNativeAd comes after every set*View call, as in the content factory.
                    admobInstall.setNativeAd(slot.getAppInstallAd());
                    return admobInstall;
                }
            });
            builder.addFactory(new AdViewFactory(64) {
                @Override
                public View createView(AdSlot slot) {
                    // The factory keyed 64 lets the MoPub NativeAd create its own view, with the
                    // application context and this view as parent, and renderAdView fills in the
                    // ad's assets.
                    NativeAd mopubNative = slot.getMopubNative();
                    View view = mopubNative.createAdView(TheApplication.getAppContext(), FileAnalyzeResultView.this);
                    mopubNative.renderAdView(view);
                    // Child lookups happen after rendering, so the fields point into the view
                    // MoPub created rather than into a layout inflated here.
                    adContainer = view.findViewById(R.id.ad_container);
                    //logo图片
                    adIcon = (ImageView) view.findViewById(R.id.ad_icon);
                    //标题
                    adTitle = (TextView) view.findViewById(R.id.ad_title);
                    //文字细节
                    adDetail = (TextView) view.findViewById(R.id.ad_src);
                    //大图ViewImageView
                    adCover = (ImageView) view
                            .findViewById(R.id.ad_imag);
                    //安装按钮
                    installButton = (TextView) view
                            .findViewById(R.id.ad_detials);
                    //准备就绪
                    mopubNative.prepare(view);
                    // prepare(view) has already registered the view for MoPub impression and click
                    // tracking, so the view is returned ready to show.
                    return view;
                }
            });
            // The factories keyed 1 and 2 inflate the same layout and only look up its children.
            // No ad object is attached here, so any filling of these views happens elsewhere.
            builder.addFactory(new AdViewFactory(1) {
                @Override
                public View createView(AdSlot slot) {
                    FrameLayout csCommon = (FrameLayout) LayoutInflater.from(getContext())
                            .inflate(R.layout.file_analyze_result_mopubandcs_native, FileAnalyzeResultView.this, false);

                    //adview
                    adContainer = csCommon.findViewById(R.id.ad_container);
                    //logo图片
                    adIcon = (ImageView) csCommon.findViewById(R.id.ad_icon);
                    //标题
                    adTitle = (TextView) csCommon.findViewById(R.id.ad_title);
                    //文字细节
                    adDetail = (TextView) csCommon.findViewById(R.id.ad_src);
                    //大图ViewImageView
                    adCover = (ImageView) csCommon.findViewById(R.id.ad_imag);
                    //安装按钮
                    installButton = (TextView) csCommon.findViewById(R.id.ad_detials);
                    // Returned unattached, like the other inflated views.
                    return csCommon;
                }
            });
            // Identical to the factory keyed 1, so a change to one of them needs the same change
            // in the other.
            builder.addFactory(new AdViewFactory(2) {
                @Override
                public View createView(AdSlot slot) {
                    FrameLayout csCommon = (FrameLayout) LayoutInflater.from(getContext())
                            .inflate(R.layout.file_analyze_result_mopubandcs_native, FileAnalyzeResultView.this, false);

                    //adview
                    adContainer = csCommon.findViewById(R.id.ad_container);
                    //logo图片
                    adIcon = (ImageView) csCommon.findViewById(R.id.ad_icon);
                    //标题
                    adTitle = (TextView) csCommon.findViewById(R.id.ad_title);
                    //文字细节
                    adDetail = (TextView) csCommon.findViewById(R.id.ad_src);
                    //大图ViewImageView
                    adCover = (ImageView) csCommon.findViewById(R.id.ad_imag);
                    //安装按钮
                    installButton = (TextView) csCommon.findViewById(R.id.ad_detials);
                    return csCommon;
                }
            });
            // The factory keyed 512 puts the AdMob banner from slot.getAdMobView() into an
            // inflated container. It then hands the container, the banner, the slot and the slot's
            // priority to AdBannerBinder.bind.
            builder.addFactory(new AdViewFactory(512) {
                @Override
                public View createView(AdSlot slot) {
                    FrameLayout bannerContainer = (FrameLayout) LayoutInflater.from(getContext())
                            .inflate(R.layout.file_analyze_result_banner, FileAnalyzeResultView.this, false);
                    AdView adMobBanner = slot.getAdMobView();
                    bannerContainer.addView(adMobBanner);
                    // The binder receives the ad context from TheApplication, not this view's
                    // context.
                    AdBannerBinder.bind(TheApplication.getAdContext(), slot, slot.getPriority(), bannerContainer, adMobBanner);
                    return bannerContainer;
                }
            });
            // The factory keyed 128 follows the same steps, but it takes the MoPub banner from the
            // inherited ad field rather than from slot.
            builder.addFactory(new AdViewFactory(128) {
                @Override
                public View createView(AdSlot slot) {
                    FrameLayout bannerContainer = (FrameLayout) LayoutInflater.from(getContext())
                            .inflate(R.layout.file_analyze_result_banner, FileAnalyzeResultView.this, false);
                    MoPubView view = ad.getMopubView();
                    bannerContainer.addView(view);
                    // The binder call has the same shape as in the AdMob banner factory, with the
                    // MoPubView as the banner argument.
                    AdBannerBinder.bind(TheApplication.getAdContext(), slot, slot.getPriority(), bannerContainer, view);
                    return bannerContainer;
                }
            });
        }
    }
}
