/*
 * Groups one loaded ad with its metadata: the ad info and source beans, plus one public field for
 * each supported ad object, all starting null. Callers assign the fields directly, and the
 * matching has methods report which ones are non-null. Nothing limits a bundle to a single ad
 * object, so several fields may be set at once. AdCache keeps a list of these bundles.
 */
package unnamed;

import com.cs.bd.ad.bean.AdInfoBean;
import com.cs.bd.mopub.mopubstate.CsMopubView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.flurry.android.ads.FlurryAdNative;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.loopme.LoopMeBanner;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

public class AdBundle {

    public NativeAd facebookNative = null;
    public InterstitialAd facebookInterstitial = null;

    public AdInfoBean adInfo = null;
    public AdSource source = null;
    public LoopMeBanner loopMeBanner = null;
    public NativeContentAd contentAd = null;
    public NativeAppInstallAd appInstallAd = null;
    /**
     * Fully qualified because the imported Facebook InterstitialAd already uses that simple name.
     */
    public com.google.android.gms.ads.InterstitialAd adMobInterstitial = null;
    public MoPubInterstitial mopubInterstitial = null;
    public MoPubView mopubView = null;
    public CsMopubView csMopubView = null;
    /**
     * Fully qualified for the same reason, since NativeAd here is the imported Facebook class.
     */
    public com.mopub.nativeads.NativeAd mopubNative = null;
    public AdView adMobView = null;
    public FlurryAdNative flurryNative = null;

    /**
     * Each has method is only a null test on one field, so it reflects whatever was last assigned;
     * reading the field directly gives the same answer.
     */
    public boolean hasAdInfo() {
        return adInfo != null;
    }

    public boolean hasFacebookNative() {
        return facebookNative != null;
    }

    public boolean hasFacebookInterstitial() {
        return facebookInterstitial != null;
    }

    public boolean hasSource() {
        return source != null;
    }

    public boolean hasLoopMeBanner() {
        return loopMeBanner != null;
    }

    public boolean hasContentAd() {
        return contentAd != null;
    }

    public boolean hasAppInstallAd() {
        return appInstallAd != null;
    }

    public boolean hasAdMobInterstitial() {
        return adMobInterstitial != null;
    }

    public boolean hasMopubView() {
        return mopubView != null;
    }

    public boolean hasCsMopubView() {
        return csMopubView != null;
    }

    public boolean hasMopubNative() {
        return mopubNative != null;
    }

    public boolean hasAdMobView() {
        return adMobView != null;
    }

    public boolean hasMopubInterstitial() {
        return mopubInterstitial != null;
    }

    public boolean hasFlurryNative() {
        return flurryNative != null;
    }
}
