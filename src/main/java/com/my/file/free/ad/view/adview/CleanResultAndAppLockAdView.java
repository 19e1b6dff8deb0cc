/*
 * Shows one ad in the result screens, choosing its view by ad kind. createSupporter builds and
 * caches one AdConfig for ad type 10. That config holds a native-ad factory for kind 64 and banner
 * factories for kinds 512, 128 and 1024. When an ad is bound, the optional views handed over by
 * the screen post an ad-click event for that ad, and a show event is reported with the location as
 * entrance.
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

import com.mopub.nativeads.NativeAd;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.ad.view.AbsAdView;
import com.my.file.free.ad.view.AdConfig;
import com.my.file.free.ad.view.AdViewFactory;

import unnamed.AdBannerBinder;
import unnamed.AdClickEvent;
import unnamed.AdSlot;
import unnamed.StatisticsBean;
import unnamed.StatisticsReporter;

/**
 * The ad card of the clean result (location 1) and the app-lock result (location 2). The native ad
 * is drawn in ad_clean_result_applock_result_native, banners in its banner frame. The screen's
 * result view and card given to setGloableKidnapView take clicks for the ad once one is shown.
 */
public class CleanResultAndAppLockAdView extends AbsAdView {
    /**
     * Used only as the reported entrance, for example 1 for the clean result.
     */
    private int adLocation;
    private View kidnapView;
    private View cardView;

    public CleanResultAndAppLockAdView(Context context) {
        super(context);
    }

    public CleanResultAndAppLockAdView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdLocation(int location) {
        adLocation = location;
    }

    public void setGloableKidnapView(View kidnapView, View cardView) {
        this.kidnapView = kidnapView;
        this.cardView = cardView;
    }

    @Override
    protected AdConfig createSupporter() {
        // The config is built once per view and reused, so later calls return the same factories.
        if (adSupporter != null) {
            return adSupporter;
        }
        AdConfig.Builder builder = new AdConfig.Builder();
        builder.setAdType(10);
        builder.addFactory(new AdViewFactory(64) {
            @Override
            public View createView(AdSlot slot) {
                NativeAd mopubNative = slot.getMopubNative();
                // This view is passed as the parent, so the native layout gets this view's layout
                // params; the view found is then filled by renderAdView.
                View view = mopubNative.createAdView(getContext(), CleanResultAndAppLockAdView.this);
                mopubNative.renderAdView(view);
                adContainer = view;
                adCover = (ImageView) view.findViewById(R.id.iv_ad_cover);
                adIcon = (ImageView) view.findViewById(R.id.iv_ad_icon);
                adTitle = (TextView) view.findViewById(R.id.tv_ad_title);
                adDetail = (TextView) view.findViewById(R.id.tv_ad_desc);
                installButton = (TextView) view.findViewById(R.id.btn_ad_download);
                // prepare is called on the finished view, after the fields above are read from it.
                mopubNative.prepare(view);
                return view;
            }
        });
        // key is final, so each factory keeps its own kind: 512 takes the AdMob view, 128 the
        // MoPub view and 1024 the view from getCsMopubView.
        for (final int key : new int[]{512, 128, 1024}) {
            builder.addFactory(new AdViewFactory(key) {
                @Override
                public View createView(AdSlot slot) {
                    FrameLayout bannerContainer = (FrameLayout) LayoutInflater.from(getContext())
                            .inflate(R.layout.ad_clean_result_applock_result_banner, CleanResultAndAppLockAdView.this, false);
                    View banner = key == 512 ? slot.getAdMobView() : key == 128 ? slot.getMopubView() : slot.getCsMopubView();
                    unnamed.AdViewHelper.attachView(bannerContainer, banner);
                    bannerContainer.addView(banner);
                    AdBannerBinder.bind(TheApplication.getAdContext(), slot, slot.getPriority(), bannerContainer, banner);
                    return bannerContainer;
                }
            });
        }
        adSupporter = builder.build();
        return adSupporter;
    }

    @Override
    protected void onAdBound() {
        // Copied into a final local, so each click posts the slot id of the ad that was bound,
        // even if the field changes later.
        final AdSlot slot = ad;
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                TheApplication.getEventBus().post(new AdClickEvent(slot.getSlotId()));
            }
        };
        // Both views are optional; only the ones that were set get the click listener.
        if (kidnapView != null) {
            kidnapView.setOnClickListener(click);
        }
        if (cardView != null) {
            cardView.setOnClickListener(click);
        }
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "t000_ad_show";
        // The location number becomes the entrance text, for example location 2 is reported as
        // "2".
        bean.entrance = String.valueOf(adLocation);
        StatisticsReporter.reportStatistics(bean);
    }
}
