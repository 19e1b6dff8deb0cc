package com.flurry.android.ads;

/**
 * Stand-in for the Flurry ads SDK (com.flurry.android.ads.FlurryAdNative), which can't be had here.
 * A native ad slot; the placeholder SDK never fills one.
 */
public class FlurryAdNative {
}
