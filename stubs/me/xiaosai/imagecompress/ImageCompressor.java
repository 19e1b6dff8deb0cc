package me.xiaosai.imagecompress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the image-compress library (not served by any registry): decodes the source
 * picture, writes it to the target as JPEG at the given quality, and calls the listener back on
 * the main thread (onComplete, then onResult with the target path; onError on a failure).
 * The work runs on the thread that calls launch().
 */
public class ImageCompressor {
    private final Context context;
    private String source;
    private String target;
    private int quality = 75;
    private CompressListener listener;

    private ImageCompressor(Context context) {
        this.context = context;
    }

    public static ImageCompressor with(Context context) {
        return new ImageCompressor(context);
    }

    public ImageCompressor load(String source) {
        this.source = source;
        return this;
    }

    public ImageCompressor setTarget(String target) {
        this.target = target;
        return this;
    }

    public ImageCompressor setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public ImageCompressor setCompressListener(CompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        try {
            InputStream in = new BufferedInputStream(new FileInputStream(source));
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            if (bitmap == null) {
                throw new IOException("cannot decode " + source);
            }
            File out = new File(target);
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            FileOutputStream stream = new FileOutputStream(out);
            try {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)) {
                    throw new IOException("cannot write " + target);
                }
            } finally {
                stream.close();
                bitmap.recycle();
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onComplete();
                        listener.onResult(target);
                    }
                }
            });
        } catch (final Throwable t) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(t);
                    }
                }
            });
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public interface CompressListener {
        void onComplete();

        void onResult(String path);

        void onError(Throwable throwable);
    }
}
