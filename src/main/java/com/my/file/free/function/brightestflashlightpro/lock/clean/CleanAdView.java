package com.my.file.free.function.brightestflashlightpro.lock.clean;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holder below the clean result on the lock screen where a clean ad is placed; empty (and
 * hidden) while no ad is loaded.
 */
public class CleanAdView extends FrameLayout {

    public CleanAdView(Context context) {
        super(context);
    }

    public CleanAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
