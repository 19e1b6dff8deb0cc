package com.cs.bd.ad.sdk;

/**
 * Stand-in for the maker's ad SDK (com.cs.bd.ad.sdk.MoPubAdConfig), which can't be had here.
 * The MoPub settings of a request.
 */
public class MoPubAdConfig {
    private MoPubNativeConfig nativeConfig;

    public MoPubAdConfig moPubNativeConfig(MoPubNativeConfig config) {
        this.nativeConfig = config;
        return this;
    }

    public MoPubNativeConfig getMoPubNativeConfig() {
        return nativeConfig;
    }
}
