package com.my.file.free.util.images;

import android.support.v4.app.FragmentActivity;

/**
 * Makes the thumbnail loader of a list whose thumbnails are the given size.
 */
public class ImageLoaderFactory {

    public static ImageLoader2 create(FragmentActivity activity, int size, int defaultResId) {
        com.my.file.free.util.imageloader.ImageLoader2.init(activity.getApplicationContext());
        return new ImageLoader2(defaultResId);
    }
}
