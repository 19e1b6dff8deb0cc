package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's resource class com.facebook.ads.R, which can't be had here.
 * Its ids are the app's own.
 */
public final class R {
    public static final class id {
        public static final int ad_container = com.my.file.free.R.id.ad_container;
    }
}
