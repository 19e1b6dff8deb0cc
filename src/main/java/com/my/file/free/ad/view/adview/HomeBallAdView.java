/*
 * Supplies the ad configuration for the home ball ad: a compact icon-and-title ad with a numeric
 * count. createSupporter builds an AdConfig once and caches it, and addAdFactories registers five
 * native factories keyed 16, 8, 64, 2 and 1, with no banner factory. Each factory stores
 * adContainer and adIcon in the inherited fields. All of them except the one keyed 64 also store
 * adTitle. Every factory writes a random number from 1 to 98 into the ad_category_count text.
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

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mopub.nativeads.NativeAd;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.ad.view.AbsAdView;
import com.my.file.free.ad.view.AdConfig;
import com.my.file.free.ad.view.AdViewFactory;

import java.util.Random;

import unnamed.AdSlot;

/**
 * Both constructors only defer to AbsAdView; the behavior lives in the factories below.
 */
public class HomeBallAdView extends AbsAdView {
    public HomeBallAdView(Context context) {
        super(context);
    }

    public HomeBallAdView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected AdConfig createSupporter() {
        // Built on the first call and cached in adSupporter, so the factories are added once and
        // later calls get the same config.
        if (adSupporter == null) {
            AdConfig.Builder builder = new AdConfig.Builder();
            builder.setAdType(10);
            addAdFactories(builder);
            adSupporter = builder.build();
            return adSupporter;
        } else {
            return adSupporter;
        }
    }

    /**
     * Left empty, so binding an ad triggers nothing further in this view.
     */
    @Override
    protected void onAdBound() {

    }

    private void addAdFactories(AdConfig.Builder builder) {
        if (builder != null) {
            // enableDefaults is applied before the five custom factories are added.
            builder.enableDefaults();
            builder.addFactory(new AdViewFactory(16) {
                @Override
                public View createView(AdSlot slot) {
                    // Inflates the content layout unattached; only a headline and a logo are used,
                    // with no body, image or call-to-action view.
                    NativeContentAdView contentAdView = (NativeContentAdView) LayoutInflater.from(getContext())
                            .inflate(R.layout.ad_category_simplify_admob_content, HomeBallAdView.this, false);

                    adContainer = contentAdView.findViewById(R.id.ad_container);
                    adIcon = (ImageView) contentAdView.findViewById(R.id.ad_category_icon);
                    adTitle = (TextView) contentAdView.findViewById(R.id.ad_category_title);
                    TextView adCount = (TextView) contentAdView.findViewById(R.id.ad_category_count);
                    // nextInt(98) returns 0 to 97 and adding 1 shifts that to 1 to 98; for
                    // example, a draw of 0 shows "1" and a draw of 97 shows "98". A new value is
                    // drawn each time a view is created.
                    adCount.setText(String.valueOf(new Random().nextInt(98) + 1));

                    // Headline and logo are registered before setNativeAd so the Google SDK maps
                    // those assets when the ad is attached.
                    contentAdView.setHeadlineView(adTitle);
                    contentAdView.setLogoView(adIcon);
                    contentAdView.setNativeAd(slot.getContentAd());

                    return contentAdView;
                }
            });
            builder.addFactory(new AdViewFactory(8) {
                @Override
                public View createView(AdSlot slot) {
                    // The install variant uses its own layout and registers an icon view where the
                    // content ad registers a logo.
                    NativeAppInstallAdView contentAdView = (NativeAppInstallAdView) LayoutInflater.from(getContext())
                            .inflate(R.layout.ad_category_simplify_admob_app, HomeBallAdView.this, false);

                    adContainer = contentAdView.findViewById(R.id.ad_container);
                    adIcon = (ImageView) contentAdView.findViewById(R.id.ad_category_icon);
                    adTitle = (TextView) contentAdView.findViewById(R.id.ad_category_title);
                    TextView adCount = (TextView) contentAdView.findViewById(R.id.ad_category_count);
                    // Same 1 to 98 range as in the content factory.
                    adCount.setText(String.valueOf(new Random().nextInt(98) + 1));

                    contentAdView.setHeadlineView(adTitle);
                    contentAdView.setIconView(adIcon);
                    // The ad is attached after both asset views are registered.
                    contentAdView.setNativeAd(slot.getAppInstallAd());

                    return contentAdView;
                }
            });
            builder.addFactory(new AdViewFactory(64) {
                @Override
                public View createView(AdSlot slot) {
                    // MoPub creates and renders its own view, so only the container, the icon and
                    // the count are looked up afterwards. adTitle keeps whatever value it had
                    // before.
                    NativeAd mopubNative = slot.getMopubNative();
                    View view = mopubNative.createAdView(TheApplication.getAppContext(), HomeBallAdView.this);
                    mopubNative.renderAdView(view);
                    // The count lookup comes before the other lookups, but the text is set only
                    // after the icon lookup. The order has no effect because each lookup is
                    // independent.
                    TextView adCount = (TextView) view.findViewById(R.id.ad_category_count);
                    adContainer = view.findViewById(R.id.ad_container);
                    //logo图片
                    adIcon = (ImageView) view.findViewById(R.id.ad_category_icon);
                    adCount.setText(String.valueOf(new Random().nextInt(98) + 1));
                    //准备就绪
                    mopubNative.prepare(view);
                    // prepare(view) has already registered the rendered view for MoPub impression
                    // and click tracking.
                    return view;
                }
            });

            // The factories keyed 2 and 1 inflate ad_category_simplify, store container, icon and
            // title, and fill the count. No ad object is attached to them here.
            builder.addFactory(new AdViewFactory(2) {
                @Override
                public View createView(AdSlot slot) {
                    FrameLayout csCommon = (FrameLayout) LayoutInflater.from(getContext())
                            .inflate(R.layout.ad_category_simplify, HomeBallAdView.this, false);

                    //adview
                    adContainer = csCommon.findViewById(R.id.ad_container);
                    //logo图片
                    adIcon = (ImageView) csCommon.findViewById(R.id.ad_category_icon);
                    //标题
                    adTitle = (TextView) csCommon.findViewById(R.id.ad_category_title);
                    TextView adCount = (TextView) csCommon.findViewById(R.id.ad_category_count);
                    adCount.setText(String.valueOf(new Random().nextInt(98) + 1));
                    // Returned unattached, like the other inflated views.
                    return csCommon;
                }
            });
            // Same body as the factory keyed 2, so both must be edited together.
            builder.addFactory(new AdViewFactory(1) {
                @Override
                public View createView(AdSlot slot) {
                    FrameLayout csCommon = (FrameLayout) LayoutInflater.from(getContext())
                            .inflate(R.layout.ad_category_simplify, HomeBallAdView.this, false);

                    //adview
                    adContainer = csCommon.findViewById(R.id.ad_container);
                    //logo图片
                    adIcon = (ImageView) csCommon.findViewById(R.id.ad_category_icon);
                    //标题
                    adTitle = (TextView) csCommon.findViewById(R.id.ad_category_title);
                    TextView adCount = (TextView) csCommon.findViewById(R.id.ad_category_count);
                    adCount.setText(String.valueOf(new Random().nextInt(98) + 1));
                    // The count drawn here is independent of the one drawn by the factory keyed 2.
                    return csCommon;
                }
            });
        }
    }
}
