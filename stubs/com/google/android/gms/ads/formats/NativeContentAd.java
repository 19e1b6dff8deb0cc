package com.google.android.gms.ads.formats;

/**
 * Stand-in for the Google Mobile Ads SDK (formats.NativeContentAd), which can't be had here.
 * A content native ad; the placeholder SDK never fills one.
 */
public class NativeContentAd {
}
