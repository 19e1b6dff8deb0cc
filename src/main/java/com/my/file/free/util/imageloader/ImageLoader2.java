package com.my.file.free.util.imageloader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.my.file.free.TheApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import unnamed.ImageLoaderManager;

/**
 * The icons and thumbnails of the lists. A source is a package name (its app icon), an apk path
 * (the apk's icon) or an image or video path (its thumbnail, through universal-image-loader).
 * Screens register while they show images; when the last one leaves, pending icons are dropped
 * and the memory cache is freed.
 */
public class ImageLoader2 {
    /**
     * Created on first use by getInstance, under the class lock.
     */
    private static ImageLoader2 instance;

    /**
     * Weak keys let an owner that is garbage-collected drop out by itself; the cache is freed only
     * in unregister.
     */
    private final Set<Object> owners = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());
    /** The source each view is to show last; a late icon for an older source is not shown. */
    private final Map<ImageView, String> requested = new WeakHashMap<>();

    public static void init(Context context) {
        // load calls this before each thumbnail, so it runs more than once.
        ImageLoaderManager.getInstance().init(context.getApplicationContext());
    }

    public static synchronized ImageLoader2 getInstance() {
        if (instance == null) {
            instance = new ImageLoader2();
        }
        return instance;
    }

    public static ImageLoader2 getDefault() {
        return getInstance();
    }

    public void register(Object owner) {
        owners.add(owner);
    }

    public void bind(Object owner) {
        register(owner);
    }

    public boolean isRegistered(Object owner) {
        return owners.contains(owner);
    }

    public boolean isBound(Object owner) {
        return isRegistered(owner);
    }

    public void unregister(Object owner) {
        // Cleans up only when the set becomes empty: with two screens registered, the first
        // unregister only removes that screen, and the second clears requested and the memory
        // cache. The isInited check keeps the cache call away from a loader that has no
        // configuration yet.
        owners.remove(owner);
        if (owners.isEmpty()) {
            requested.clear();
            if (com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
            }
        }
    }

    public void load(String source, ImageView view) {
        load(source, view, 0);
    }

    public void load(final String source, final ImageView view, int defaultResId) {
        // Recorded before either branch, so a thumbnail request also replaces an icon request
        // still pending for the same view, and that icon then fails the source check.
        requested.put(view, source);
        // A null source takes the thumbnail path, so isIconSource never sees null; the library
        // gets a null URI and shows the empty-URI image.
        if (source == null || !isIconSource(source)) {
            // Runs first so that displayImage finds the loader set up.
            init(TheApplication.getAppContext());
            // defaultResId is shown while loading, for an empty URI and on failure, with 0 meaning
            // no image; the thumbnails are also kept in memory.
            DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(defaultResId)
                    .showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId).cacheInMemory(true).build();
            com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                    .displayImage(source == null ? null : "file://" + source, view, options);
            return;
        }
        // A thumbnail task still running for this view, as in a recycled row, is cancelled so it
        // can't paint over the icon.
        cancelThumbnail(view);
        // With 0, the view keeps its old image until the icon arrives.
        if (defaultResId != 0) {
            view.setImageResource(defaultResId);
        }
        TheApplication.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Read on a background thread because reading an apk file can be slow.
                final Drawable icon = readIcon(source);
                TheApplication.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The icon is set only if the view still asks for this source; a later
                        // load, cancel, or the last unregister (which clears requested) makes it
                        // be dropped, and a null icon leaves the view as it is.
                        if (icon != null && source.equals(requested.get(view))) {
                            view.setImageDrawable(icon);
                        }
                    }
                });
            }
        });
    }

    public void display(String source, ImageView view) {
        load(source, view, 0);
    }

    public void display(String source, ImageView view, int defaultResId) {
        load(source, view, defaultResId);
    }

    public void displayImage(String source, ImageView view) {
        load(source, view, 0);
    }

    public void displayImage(String source, ImageView view, int defaultResId) {
        load(source, view, defaultResId);
    }

    public void displayIcon(String source, ImageView view, int defaultResId) {
        load(source, view, defaultResId);
    }

    public void loadIcon(String source, ImageView view) {
        load(source, view, 0);
    }

    public void loadIcon(String source, ImageView view, int defaultResId) {
        load(source, view, defaultResId);
    }

    public void loadApkIcon(String source, ImageView view, int defaultResId) {
        load(source, view, defaultResId);
    }

    public void loadImage(String source, ImageView view, int defaultResId) {
        load(source, view, defaultResId);
    }

    /** Drops what the view waits for. */
    public void cancel(ImageView view) {
        // Removing the entry makes any icon still being read fail the source check in load's UI
        // step.
        requested.remove(view);
        cancelThumbnail(view);
    }

    private static void cancelThumbnail(ImageView view) {
        if (com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().cancelDisplayTask(view);
        }
    }

    private static boolean isIconSource(String source) {
        // For example, "com.my.file.free" (no "/") is a package icon, "/sdcard/x.APK" is an apk
        // icon, since the case is ignored, and "/sdcard/p.jpg" is a thumbnail.
        return !source.contains("/") || source.toLowerCase().endsWith(".apk");
    }

    private static Drawable readIcon(String source) {
        PackageManager pm = TheApplication.getAppContext().getPackageManager();
        try {
            if (!source.contains("/")) {
                // The installed app's icon; if the package is not installed, NameNotFoundException
                // gives null.
                return pm.getApplicationInfo(source, 0).loadIcon(pm);
            }
            // Null when the file can't be read as an apk.
            PackageInfo info = pm.getPackageArchiveInfo(source, 0);
            if (info == null) {
                return null;
            }
            ApplicationInfo app = info.applicationInfo;
            // Both source dirs point at the file, so loadIcon reads the icon from the apk itself.
            app.sourceDir = source;
            app.publicSourceDir = source;
            return app.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
