package unnamed;

import com.cs.bd.ad.bean.AdModuleInfoBean;

/**
 * Turns one loaded AdBundle into the AdSlot that screens show, typed by the network object it
 * holds: 1 Facebook native, 2 app-center, 4 AdMob install, 5 AdMob content, 6 AdMob interstitial,
 * 7 MoPub banner, 8 Facebook interstitial, 9 MoPub native, 10 AdMob banner, 11 CS MoPub banner,
 * 12 MoPub interstitial. A bundle holding none of them gives null.
 */
public class AdFactory {

    public static AdSlot createAdSlot(int slotId, AdBundle bundle, AdModuleInfoBean moduleInfo) {
        if (bundle == null) {
            return null;
        }
        int type;
        if (bundle.hasFacebookNative()) {
            type = 1;
        } else if (bundle.hasAdInfo()) {
            type = 2;
        } else if (bundle.hasAppInstallAd()) {
            type = 4;
        } else if (bundle.hasContentAd()) {
            type = 5;
        } else if (bundle.hasAdMobInterstitial()) {
            type = 6;
        } else if (bundle.hasMopubView()) {
            type = 7;
        } else if (bundle.hasFacebookInterstitial()) {
            type = 8;
        } else if (bundle.hasMopubNative()) {
            type = 9;
        } else if (bundle.hasAdMobView()) {
            type = 10;
        } else if (bundle.hasCsMopubView()) {
            type = 11;
        } else if (bundle.hasMopubInterstitial()) {
            type = 12;
        } else {
            return null;
        }
        AdSlot slot = new AdSlot();
        slot.setSlotId(slotId);
        slot.setType(type);
        slot.setModuleInfo(moduleInfo);
        slot.setSource(bundle.source);
        slot.setAdInfo(bundle.adInfo);
        slot.setFacebookNative(bundle.facebookNative);
        slot.setFacebookInterstitial(bundle.facebookInterstitial);
        slot.setAppInstallAd(bundle.appInstallAd);
        slot.setContentAd(bundle.contentAd);
        slot.setAdMobInterstitial(bundle.adMobInterstitial);
        slot.setAdMobView(bundle.adMobView);
        slot.setMopubView(bundle.mopubView);
        slot.setMopubNative(bundle.mopubNative);
        slot.setMopubInterstitial(bundle.mopubInterstitial);
        slot.setCsMopubView(bundle.csMopubView);
        slot.setFlurryNative(bundle.flurryNative);
        return slot;
    }
}
