/*
 * Describes one ad slot: its id, priority and an int type, the source and info beans, and a
 * private field with a getter and setter for each supported ad object. The is methods decide the
 * kind of ad from type alone, and nothing ties type to the ad fields, so a slot can report
 * isMoPubBanner while its MoPubView is still null. Unlike AdBundle, it carries module info and
 * slot ordering data but no LoopMe banner.
 */
package unnamed;

import com.cs.bd.ad.bean.AdInfoBean;
import com.cs.bd.ad.bean.AdModuleInfoBean;
import com.cs.bd.mopub.mopubstate.CsMopubView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.flurry.android.ads.FlurryAdNative;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

public class AdSlot {

    /**
     * slotId and priority are plain ints that default to 0; their setters accept any value, and
     * this class does no ordering by priority.
     */
    private int slotId;
    private int priority;
    /**
     * Each value from 1 to 13 matches exactly one is method below.
     */
    private int type;

    private AdSource source;
    private AdInfoBean adInfo;
    /**
     * The same bean type that AdCache stores for a whole cache, held here per slot.
     */
    private AdModuleInfoBean moduleInfo;

    private NativeAd facebookNative;
    private NativeAppInstallAd appInstallAd;
    private NativeContentAd contentAd;
    /**
     * Fully qualified because the imported Facebook InterstitialAd takes the simple name;
     * mopubNative below is qualified for the same reason with NativeAd.
     */
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    private com.mopub.nativeads.NativeAd mopubNative;
    private AdView adMobView;

    private InterstitialAd facebookInterstitial;
    private MoPubInterstitial mopubInterstitial;
    private MoPubView mopubView;
    private CsMopubView csMopubView;
    private FlurryAdNative flurryNative;

    /**
     * The type checks below compare only the int type. A new slot has type 0, so every check is
     * false until setType is called.
     */
    public boolean isFacebookNative() {
        return type == 1;
    }

    public boolean isAppCenterAd() {
        return type == 2;
    }

    public boolean isType3() {
        return type == 3;
    }

    public boolean isAdMobAppInstall() {
        return type == 4;
    }

    public boolean isAdMobContent() {
        return type == 5;
    }

    public boolean isAdMobInterstitial() {
        return type == 6;
    }

    public boolean isMoPubBanner() {
        return type == 7;
    }

    /**
     * There is no check for 0, and none for values above 13.
     */
    public boolean isMoPubNative() {
        return type == 9;
    }

    public boolean isFacebookInterstitial() {
        // Type 8 is the Facebook interstitial and 9 the MoPub native, so the is methods are not in
        // numeric order; check the number, not the position, when adding a type.
        return type == 8;
    }

    public boolean isAdMobBanner() {
        return type == 10;
    }

    public boolean isCsMoPubBanner() {
        // Type 11 pairs by name with the csMopubView field and type 7 with mopubView, and the two
        // checks are kept apart.
        return type == 11;
    }

    public boolean isMoPubInterstitial() {
        return type == 12;
    }

    public boolean isType13() {
        return type == 13;
    }

    public int getSlotId() {
        return slotId;
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getType() {
        return type;
    }

    /**
     * No range check is made here, so a value with no matching type check is stored as given.
     */
    public void setType(int type) {
        // Changing type never clears the ad object set for the previous type, so stale references
        // stay reachable through their getters.
        this.type = type;
    }

    /**
     * Every getter and setter pair below stores and returns the reference as given, accepts null,
     * and overwrites any earlier value without touching type.
     */
    public NativeAd getFacebookNative() {
        return facebookNative;
    }

    public void setFacebookNative(NativeAd facebookNative) {
        this.facebookNative = facebookNative;
    }

    public AdSource getSource() {
        return source;
    }

    public void setSource(AdSource source) {
        this.source = source;
    }

    public AdInfoBean getAdInfo() {
        return adInfo;
    }

    public void setAdInfo(AdInfoBean adInfo) {
        this.adInfo = adInfo;
    }

    public NativeAppInstallAd getAppInstallAd() {
        return appInstallAd;
    }

    public void setAppInstallAd(NativeAppInstallAd appInstallAd) {
        this.appInstallAd = appInstallAd;
    }

    public NativeContentAd getContentAd() {
        return contentAd;
    }

    public void setContentAd(NativeContentAd contentAd) {
        this.contentAd = contentAd;
    }

    public AdModuleInfoBean getModuleInfo() {
        return moduleInfo;
    }

    public void setModuleInfo(AdModuleInfoBean moduleInfo) {
        this.moduleInfo = moduleInfo;
    }

    public void setAdMobInterstitial(com.google.android.gms.ads.InterstitialAd adMobInterstitial) {
        this.adMobInterstitial = adMobInterstitial;
    }

    public com.google.android.gms.ads.InterstitialAd getAdMobInterstitial() {
        return adMobInterstitial;
    }

    public void setCsMopubView(CsMopubView csMopubView) {
        this.csMopubView = csMopubView;
    }

    public CsMopubView getCsMopubView() {
        return csMopubView;
    }

    public void setMopubView(MoPubView mopubView) {
        this.mopubView = mopubView;
    }

    public MoPubView getMopubView() {
        return mopubView;
    }

    public void setMopubNative(com.mopub.nativeads.NativeAd mopubNative) {
        this.mopubNative = mopubNative;
    }

    public com.mopub.nativeads.NativeAd getMopubNative() {
        return mopubNative;
    }

    public void setFacebookInterstitial(InterstitialAd facebookInterstitial) {
        this.facebookInterstitial = facebookInterstitial;
    }

    public InterstitialAd getFacebookInterstitial() {
        return facebookInterstitial;
    }

    public void setAdMobView(AdView adMobView) {
        this.adMobView = adMobView;
    }

    public AdView getAdMobView() {
        return adMobView;
    }

    public void setMopubInterstitial(MoPubInterstitial mopubInterstitial) {
        this.mopubInterstitial = mopubInterstitial;
    }

    public MoPubInterstitial getMopubInterstitial() {
        return mopubInterstitial;
    }

    public void setFlurryNative(FlurryAdNative flurryNative) {
        this.flurryNative = flurryNative;
    }

    public FlurryAdNative getFlurryNative() {
        return flurryNative;
    }
}
