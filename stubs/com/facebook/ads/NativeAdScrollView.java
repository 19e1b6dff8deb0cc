package com.facebook.ads;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads.NativeAdScrollView), which can't be had here.
 * A scroll row of native ads.
 */
public class NativeAdScrollView extends HorizontalScrollView {
    public NativeAdScrollView(Context context) {
        super(context);
    }
}
