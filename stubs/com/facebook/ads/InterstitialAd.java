package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads.InterstitialAd), which can't be had here.
 * The placeholder SDK never fills an interstitial; show reports whether one was ready.
 */
public class InterstitialAd {
    private boolean loaded;

    public boolean show() {
        return loaded;
    }
}
