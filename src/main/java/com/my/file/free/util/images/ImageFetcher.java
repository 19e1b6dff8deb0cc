package com.my.file.free.util.images;

import android.widget.ImageView;

/**
 * Shows a file's thumbnail in a view.
 */
public interface ImageFetcher {
    void load(String path, ImageView view);
}
