/*
 * A concrete AbsAdView whose config accepts ad type 10, with the builder's enableFlag16,
 * enableFlag8, enableFlag1 and enableFlag64 options turned on. It does nothing extra once an ad is
 * bound.
 */
package com.my.file.free.ad.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public class CommonOutterAdView extends AbsAdView {

    public CommonOutterAdView(Context context) {
        this(context, null);
    }

    public CommonOutterAdView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs from the AbsAdView constructor before adSupporter is assigned, so the builder branch is
     * taken on that first call; later calls return the existing config.
     */
    @Override
    protected AdConfig createSupporter() {
        AdConfig supporter;
        if (adSupporter == null) {
            AdConfig.Builder builder = new AdConfig.Builder();
            builder.setAdType(10);
            builder.enableFlag16();
            builder.enableFlag8();
            builder.enableFlag1();
            builder.enableFlag64();
            supporter = builder.build();
        } else {
            supporter = adSupporter;
        }
        return supporter;
    }

    /**
     * Intentionally empty; the views inflated by the base class need no extra setup here.
     */
    @Override
    protected void onAdBound() {

    }
}
