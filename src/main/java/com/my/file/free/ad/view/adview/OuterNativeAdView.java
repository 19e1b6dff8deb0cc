/*
 * Ad view that, the first time it is asked for its configuration, builds an AdConfig of type 10
 * holding five AdViewFactory objects. Each factory takes a different integer and turns an AdSlot
 * into a view. Every factory inflates or obtains its own layout, then points the inherited widget
 * fields (container, cover, icon, title, detail, install button) at that layout's children, so
 * those fields refer to the most recently created view. The two AdMob factories and the MoPub
 * factory also bind the slot's ad object to the view, while the last two only inflate.
 */
package com.my.file.free.ad.view.adview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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

import unnamed.AdSlot;

public class OuterNativeAdView extends AbsAdView {
    public OuterNativeAdView(Context context) {
        super(context, null);
        Log.d("CCC","1");
    }

    public OuterNativeAdView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Log.d("CCC","apkmanager");
    }

    /**
     * Left empty because any per-view binding in this class happens inside the factories'
     * createView.
     */
    @Override
    protected void onAdBound() {
    }

    @Override
    protected AdConfig createSupporter() {
        // Built lazily and cached in adSupporter, so the factories are registered once no matter
        // how often this is called, and later calls return the same instance.
        if (adSupporter == null) {
            AdConfig.Builder builder = new AdConfig.Builder();
            builder.setAdType(10);
            setupBuilder(builder);
            adSupporter = builder.build();
        }
        return adSupporter;
    }

    // Registers one view factory per ad source type
    private void setupBuilder(final AdConfig.Builder builder) {
        // A null builder registers nothing.
        if (builder != null) {
            builder.addFactory(new AdViewFactory(16) {
                        @Override
                        public View createView(AdSlot adSlot) {
                            // Inflated without attaching to this view (false), so the caller
                            // decides where the returned view is added.
                            NativeContentAdView v = (NativeContentAdView) LayoutInflater.from(getContext()).inflate(R.layout.ad_outernative_admob_content, OuterNativeAdView.this, false);
                            adContainer = v.findViewById(R.id.ad_container);
                            adCover = (ImageView) v.findViewById(R.id.ad_cover);
                            adIcon = (ImageView) v.findViewById(R.id.ad_icon);
                            adTitle = (TextView) v.findViewById(R.id.ad_title);
                            adDetail = (TextView) v.findViewById(R.id.ad_src);
                            installButton = (TextView) v.findViewById(R.id.ad_detials);

                            // The asset views are registered before setNativeAd so the native ad
                            // view knows which children hold the headline, body, image, logo and
                            // call to action when the ad is attached.
                            v.setHeadlineView(adTitle);
                            v.setBodyView(adDetail);
                            v.setImageView(adCover);
                            // Here the icon widget is registered as the logo, unlike the
                            // app-install factory, which registers it as the icon.
                            v.setLogoView(adIcon);
                            v.setCallToActionView(installButton);

                            v.setNativeAd(adSlot.getContentAd());

                            return v;
                        }
                    });
            // App-install factory: same child ids as the content factory, but a different root
            // layout and the slot's app-install ad.
            builder.addFactory(new AdViewFactory(8) {
                        @Override
                        public View createView(AdSlot adSlot) {
                            NativeAppInstallAdView v = (NativeAppInstallAdView) LayoutInflater.from(getContext()).inflate(R.layout.ad_outernative_admob_install, OuterNativeAdView.this, false);
                            adContainer = v.findViewById(R.id.ad_container);
                            adCover = (ImageView) v.findViewById(R.id.ad_cover);
                            adIcon = (ImageView) v.findViewById(R.id.ad_icon);
                            adTitle = (TextView) v.findViewById(R.id.ad_title);
                            adDetail = (TextView) v.findViewById(R.id.ad_src);
                            installButton = (TextView) v.findViewById(R.id.ad_detials);

                            v.setHeadlineView(adTitle);
                            v.setBodyView(adDetail);
                            v.setImageView(adCover);
                            v.setIconView(adIcon);
                            v.setCallToActionView(installButton);

                            v.setNativeAd(adSlot.getAppInstallAd());
                            return v;
                        }
                    });
            builder.addFactory(new AdViewFactory(64) {
                        @Override
                        public View createView(AdSlot adSlot) {

                            NativeAd nativeAd = adSlot.getMopubNative();

                            // The MoPub ad creates its own view, using this view as parent for
                            // layout params, and renders into it before the widgets are looked up,
                            // so the fields point at filled-in views.
                            View v = nativeAd.createAdView(TheApplication.getAppContext(), OuterNativeAdView.this);
                            nativeAd.renderAdView(v);
                            // The MoPub layout uses the root and ad_imag ids where the AdMob
                            // layouts use ad_container and ad_cover.
                            adContainer = v.findViewById(R.id.root);
                            adIcon = (ImageView) v.findViewById(R.id.ad_icon);
                            adTitle = (TextView) v.findViewById(R.id.ad_title);
                            adDetail = (TextView) v.findViewById(R.id.ad_src);
                            adCover = (ImageView) v.findViewById(R.id.ad_imag);
                            installButton = (TextView) v.findViewById(R.id.ad_detials);

                            // prepare is called last, on the fully rendered view, so MoPub tracks
                            // impressions and clicks on that view.
                            nativeAd.prepare(v);

                            return v;
                        }
                    });
            // This factory and the next are identical: they inflate the plain native layout and
            // capture its widgets, but read nothing from adSlot.
            builder.addFactory(new AdViewFactory(2) {
                        @Override
                        public View createView(AdSlot adSlot) {
                            final CardView cv = (CardView) LayoutInflater.from(getContext()).inflate(R.layout.ad_outernative_native, OuterNativeAdView.this, false);
                            adContainer = cv.findViewById(R.id.root);
                            adIcon = (ImageView) cv.findViewById(R.id.ad_icon);
                            adTitle = (TextView) cv.findViewById(R.id.ad_title);
                            adDetail = (TextView) cv.findViewById(R.id.ad_src);
                            adCover = (ImageView) cv.findViewById(R.id.ad_imag);
                            installButton = (TextView) cv.findViewById(R.id.ad_detials);
                            return cv;
                        }
                    });
            builder.addFactory(new AdViewFactory(1) {
                        @Override
                        public View createView(AdSlot adSlot) {
                            final CardView cv = (CardView) LayoutInflater.from(getContext()).inflate(R.layout.ad_outernative_native, OuterNativeAdView.this, false);
                            adContainer = cv.findViewById(R.id.root);
                            adIcon = (ImageView) cv.findViewById(R.id.ad_icon);
                            adTitle = (TextView) cv.findViewById(R.id.ad_title);
                            adDetail = (TextView) cv.findViewById(R.id.ad_src);
                            adCover = (ImageView) cv.findViewById(R.id.ad_imag);
                            installButton = (TextView) cv.findViewById(R.id.ad_detials);
                            return cv;
                        }
                    });
        }
    }
}
