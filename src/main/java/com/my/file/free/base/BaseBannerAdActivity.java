/*
 * BaseActivity subtype for banner screens; onStart only forwards to the superclass.
 */
package com.my.file.free.base;

public abstract class BaseBannerAdActivity extends BaseActivity {
    private boolean bannerLoaded = false;

    @Override
    protected void onStart() {
        super.onStart();
    }

}
