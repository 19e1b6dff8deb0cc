package com.mopub.mobileads;

/**
 * Stand-in for the MoPub SDK (com.mopub.mobileads.MoPubInterstitial), which can't be had here.
 * The placeholder SDK never fills an interstitial; show reports whether one was ready.
 */
public class MoPubInterstitial {
    private boolean ready;

    public boolean show() {
        return ready;
    }
}
