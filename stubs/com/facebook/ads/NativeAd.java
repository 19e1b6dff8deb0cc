package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads.NativeAd), which can't be had here.
 * A native ad's texts; the placeholder SDK never fills one.
 */
public class NativeAd {
    private final String adTitle;
    private final String adBody;
    private final String adCallToAction;

    public NativeAd(String adTitle, String adBody, String adCallToAction) {
        this.adTitle = adTitle;
        this.adBody = adBody;
        this.adCallToAction = adCallToAction;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdBody() {
        return adBody;
    }

    public String getAdCallToAction() {
        return adCallToAction;
    }
}
