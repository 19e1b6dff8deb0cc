package com.cs.bd.ad.sdk;

import com.mopub.nativeads.MoPubStaticNativeAdRenderer;

/**
 * Stand-in for the maker's ad SDK (com.cs.bd.ad.sdk.MoPubNativeConfig), which can't be had here.
 * The renderer a MoPub native ad is drawn with, and its request parameters.
 */
public class MoPubNativeConfig {
    private final MoPubStaticNativeAdRenderer renderer;
    private final Object requestParameters;

    public MoPubNativeConfig(MoPubStaticNativeAdRenderer renderer, Object requestParameters) {
        this.renderer = renderer;
        this.requestParameters = requestParameters;
    }

    public MoPubStaticNativeAdRenderer getRenderer() {
        return renderer;
    }
}
