package com.my.file.free.util.images;

import android.widget.ImageView;

/**
 * Thumbnails of one list, with the list's placeholder, through the app's image loader.
 */
public class ImageLoader2 implements ImageFetcher {
    private final int defaultResId;

    ImageLoader2(int defaultResId) {
        this.defaultResId = defaultResId;
    }

    @Override
    public void load(String path, ImageView view) {
        com.my.file.free.util.imageloader.ImageLoader2.getInstance().load(path, view, defaultResId);
    }
}
