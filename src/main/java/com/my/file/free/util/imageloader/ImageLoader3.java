/*
 * Loads wallpapers into Target2 objects. load first looks the key up in an LRU cache of bitmaps
 * and shows a hit at once; on a miss it asks universal-image-loader for the image at the target's
 * size, then stores the bitmap and shows it. A bitmap is shown only if the target is not cleared
 * and its view hash still maps to the same key. A failure shows the default resource under the
 * same checks. clear removes a view's entry, so a late result is not shown there.
 */
package com.my.file.free.util.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import unnamed.ImageLoaderManager;
import unnamed.Target2;

/**
 * Loads a wallpaper (a URL or a file path) into a Target2 at the target's size, through
 * universal-image-loader, and keeps the bitmaps under the caller's key.
 */
public class ImageLoader3 {
    /**
     * Created on first use by getInstance, under the class lock.
     */
    private static ImageLoader3 instance;

    private final Context context;
    /**
     * Holds at most a sixteenth of the maximum heap, counted in bytes through sizeOf; a 256 MB
     * heap gives 16 MB, and past that the least recently used bitmaps are evicted.
     */
    private final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 16)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** The key each view (by its hash) is to show last. */
    private final SparseArray<String> requested = new SparseArray<>();

    private ImageLoader3(Context context) {
        // Keeps only the application context, so the singleton holds no activity.
        this.context = context.getApplicationContext();
        ImageLoaderManager.getInstance().init(this.context);
    }

    public static synchronized ImageLoader3 getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader3(context);
        }
        return instance;
    }

    public static ImageLoader3 get(Context context) {
        return getInstance(context);
    }

    public static ImageLoader3 with(Context context) {
        return getInstance(context);
    }

    public void load(String source, String key, Target2 target) {
        load(source, key, target, 0);
    }

    /** defaultResId (0 for none) is shown when the source can't be loaded. */
    public void load(String source, final String key, final Target2 target, final int defaultResId) {
        final int viewHash = target.getViewHashCode();
        requested.put(viewHash, key);
        // A cached bitmap is shown at once, with no loader call and no cleared-target check.
        Bitmap cached = bitmaps.get(key);
        if (cached != null) {
            target.displayBitmap(cached);
            return;
        }
        // When either side is 0 or less, the size is null and the loader's configuration decides
        // it.
        ImageSize size = target.getWidth() > 0 && target.getHeight() > 0
                ? new ImageSize(target.getWidth(), target.getHeight()) : null;
        // Only disk caching is asked for; the LruCache above holds the bitmaps in memory.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
        String uri = source != null && !source.contains("://") ? "file://" + source : source;
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(uri, size, options,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        // Cached under the caller's key, not the URI, so a later load with the
                        // same key is answered from the cache.
                        bitmaps.put(key, bitmap);
                        show(key, viewHash, target, bitmap);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        if (defaultResId != 0) {
                            // The default image is decoded from the resources on each failure and
                            // is not cached.
                            show(key, viewHash, target, BitmapFactory.decodeResource(context.getResources(), defaultResId));
                        }
                    }
                });
    }

    private void show(String key, int viewHash, Target2 target, Bitmap bitmap) {
        // Nothing is shown for a null bitmap, a cleared target, or a view that has since been
        // given another key.
        if (bitmap != null && !target.isCleared() && key.equals(requested.get(viewHash))) {
            target.displayBitmap(bitmap);
        }
    }

    /** Drops what the view waits for and empties it. */
    public void clear(ImageView view) {
        // Removes the view's entry by its hashCode, so a pending result fails the key check.
        requested.remove(view.hashCode());
        view.setImageDrawable(null);
    }
}
