package com.cs.bd.ad;

/**
 * Stand-in for the maker's ad SDK's resource class com.cs.bd.ad.R, which can't be had here.
 * Its ids are the app's own.
 */
public final class R {
    public static final class id {
        public static final int image = com.my.file.free.R.id.image;
    }
}
