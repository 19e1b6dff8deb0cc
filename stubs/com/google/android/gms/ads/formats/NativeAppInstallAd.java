package com.google.android.gms.ads.formats;

/**
 * Stand-in for the Google Mobile Ads SDK (formats.NativeAppInstallAd), which can't be had here.
 * An app-install native ad; the placeholder SDK never fills one.
 */
public class NativeAppInstallAd {
}
