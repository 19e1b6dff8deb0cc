/*
 * Lazily created singleton that configures the global Universal Image Loader once. init builds a
 * disk cache in a fixed directory on external storage: an LRU cache limited to 50 MB, or an
 * unlimited cache as fallback. The loader uses a single worker thread and serves the newest
 * request first. Repeated init calls do nothing once the loader has been initialized.
 */
package unnamed;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.IOException;

public class ImageLoaderManager {
    private ImageLoaderManager() {
    }

    public static ImageLoaderManager getInstance() {
        // The JVM initializes the holder class on the first call, so the instance is created once
        // and only when first needed.
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final ImageLoaderManager INSTANCE = new ImageLoaderManager();
    }


    public void init(Context context) {

        initImageLoader(context);
    }

    private void initImageLoader(Context context) {

        // Only the first configuration applies; later calls, even with another context, are
        // ignored.
        if (!ImageLoader.getInstance().isInited()) {

            File cacheDir = new File("/sdcard/imageloader/pic/");

            if (!cacheDir.exists()) {

                cacheDir.mkdirs();
            }
            DiskCache diskCache;
            try {
                // 50 * 1024 * 1024 is 52,428,800 bytes. If the LRU cache cannot be opened, the
                // IOException path uses an unlimited cache in the same directory.
                diskCache = new LruDiskCache(cacheDir, new HashCodeFileNameGenerator(), 50 * 1024 * 1024);
            } catch (IOException e) {
                diskCache = new UnlimitedDiskCache(cacheDir);
            }
            // One worker at thread priority 3 with LIFO ordering loads the most recently requested
            // image first. The memory cache uses weak references with a 2 MB (2,097,152 byte) size
            // and keeps one size per image.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .threadPriority(3).threadPoolSize(1)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new WeakMemoryCache()).memoryCacheSize(2 * 1024 * 1024)
                    .tasksProcessingOrder(QueueProcessingType.LIFO).diskCache(diskCache)
                    .diskCacheSize(50 * 1024 * 1024).build();

            ImageLoader.getInstance().init(config);
        }
    }

}
