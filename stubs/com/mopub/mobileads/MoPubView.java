package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the MoPub SDK (com.mopub.mobileads.MoPubView, a banner), which can't be had here.
 * A banner frame; the placeholder SDK never fills it.
 */
public class MoPubView extends FrameLayout {
    private boolean autorefreshEnabled = true;

    public MoPubView(Context context) {
        super(context);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutorefreshEnabled(boolean enabled) {
        autorefreshEnabled = enabled;
    }

    public void destroy() {
        removeAllViews();
    }
}
