package unnamed;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

public class ImageLoaderManager {
    private ImageLoaderManager() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that thread-safe.
     */
    public static ImageLoaderManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final ImageLoaderManager INSTANCE = new ImageLoaderManager();
    }


    public void init(Context context) {

        initImageLoader(context);
    }

    private void initImageLoader(Context context) {

        // Only the first call configures ImageLoader; later calls leave the existing configuration
        // in place.
        if (!ImageLoader.getInstance().isInited()) {

            File cacheDir = new File("/sdcard/imageloader/pic/");

            // The cache directory is created before the disk cache is built on it.
            if (!cacheDir.exists()) {

                cacheDir.mkdirs();
            }
            // The size arguments are 2 MB (2*1024*1024 = 2,097,152 bytes) and 50 MB; LIFO serves
            // the newest request first.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .b(3).a(1)
                    .a()
                    .a(new ImageMemoryCache()).c(2 * 1024 * 1024)
                    .a(QueueProcessingType.LIFO).a(new FileDiskCache(cacheDir))
                    .d(50 * 1024 * 1024).build();

            ImageLoader.getInstance().init(config);
        }
    }

}
