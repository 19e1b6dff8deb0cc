package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.InterstitialAd), which can't be had here.
 * The placeholder SDK never fills an interstitial; show does nothing without one.
 */
public class InterstitialAd {
    private boolean loaded;

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
    }
}
