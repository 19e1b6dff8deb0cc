package com.mopub.mobileads;

/**
 * Stand-in for the MoPub SDK (com.mopub.mobileads.MoPubErrorCode), which can't be had here.
 * Why a MoPub ad failed.
 */
public enum MoPubErrorCode {
    NO_FILL, NETWORK_FAILURE, UNSPECIFIED
}
