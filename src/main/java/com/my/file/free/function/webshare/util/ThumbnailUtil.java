/*
 * Produces PNG bytes for previews in the web share. getThumbnail picks a source from the MIME type
 * of the file's extension: images are decoded and scaled, videos give one frame, and APKs give
 * their app icon. Every path ends in bitmapToPng, which falls back to the app's launcher icon when
 * there is no bitmap.
 */
package com.my.file.free.function.webshare.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.util.images.ImageDecoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class ThumbnailUtil {
    /**
     * Images and videos are produced at three times the requested size, so 100x80 gives a 300x240
     * PNG. A file without a dot, with an unknown or unhandled MIME type, or whose decoding throws,
     * gives null.
     */
    public static byte[] getThumbnail(final String file, int uWidth, int vHeight) {
        try {
            int dot = file.lastIndexOf(".");
            if (dot >= 0) {
                String mime = MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(file.substring(dot + 1).toLowerCase(Locale.getDefault()));

                if (mime != null) {
                    if (mime.matches("image/.+")) {
                        return getImageThumbnail(file, uWidth * 3, vHeight * 3);
                    }

                    if (mime.matches("video/.+")) {
                        return getVideoFrame(file, uWidth * 3, vHeight * 3);
                    }

                    if (mime.equals("application/vnd.android.package-archive")) {
                        return getApkIcon(file, uWidth, vHeight);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    public static byte[] getApkIcon(String path,int width,int height) {
        Drawable des = null;
        try{
            PackageManager pm = TheApplication.getInstance().getPackageManager();
            if (!TextUtils.isEmpty(path)&&new File(path).exists()) {
                PackageInfo pinfo = pm.getPackageArchiveInfo(path,
                        PackageManager.GET_ACTIVITIES);
                if(pinfo != null) {
                    ApplicationInfo app = pinfo.applicationInfo;
                    // Archive info carries no source path, so both are set to the archive; this
                    // lets loadIcon read the icon out of the APK file.
                    app.sourceDir = path;
                    app.publicSourceDir = path;
                    des = app.loadIcon(pm);
                }
            }
        } catch (Exception |OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (des instanceof BitmapDrawable) {
            return bitmapToPng(((BitmapDrawable) des).getBitmap());
        }
        if (des != null) {
            // A drawable that is not a bitmap is drawn into a new bitmap of its intrinsic size, or
            // of the requested size when the intrinsic size is unknown: an intrinsic width of -1
            // with a width of 48 gives 48. Math.max keeps each side at least 1 for createBitmap.
            int w = Math.max(1, des.getIntrinsicWidth() > 0 ? des.getIntrinsicWidth() : width);
            int h = Math.max(1, des.getIntrinsicHeight() > 0 ? des.getIntrinsicHeight() : height);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            des.setBounds(0, 0, w, h);
            des.draw(canvas);
            return bitmapToPng(bitmap);
        }
        return bitmapToPng(null);
    }

    private static byte[] bitmapToPng(Bitmap bitmap) {
        ByteArrayOutputStream stream = null;
        try {
            stream = new ByteArrayOutputStream();
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            } else {
                // If the launcher icon is not a BitmapDrawable, nothing is written and an empty
                // array is returned.
                Drawable drawable = TheApplication.getInstance().getResources().getDrawable(R.mipmap.ic_launcher);
                if (drawable instanceof BitmapDrawable) {
                    Bitmap b = ((BitmapDrawable) drawable).getBitmap();
                    b.compress(Bitmap.CompressFormat.PNG, 100, stream);
                }
            }
            return stream.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static byte[] getVideoFrame(String file, int w, int h) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            retriever.setDataSource(file);
            // A negative time asks the retriever for a frame it considers representative rather
            // than one at a given time.
            bitmap = retriever.getFrameAtTime(-1);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                // Ignore failures while cleaning up.
            }
        }
        if (bitmap != null) {
            // The frame is stretched to exactly w by h, whatever its own aspect ratio.
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
        return bitmapToPng(bitmap);
    }

    public static byte[] getImageThumbnail(final String file, int w, int h) {
        // The decoded image is then stretched to exactly w by h; getImage below skips this step.
        return bitmapToPng(Bitmap.createScaledBitmap(ImageDecoder.decodeBitmap(file, w, h, null), w, h, true));
    }

    public static byte[] getImage(final String file, int w, int h) {
        return bitmapToPng(ImageDecoder.decodeBitmap(file, w, h, null));
    }

    public static int[] getImageSize(String path, int w, int h) {
        int[] wh = new int[2];
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so no pixel memory is used; if decoding fails, outWidth and
        // outHeight are set to -1.
        options.inJustDecodeBounds = true;
        options.inPurgeable = true;
        options.inInputShareable = true;
        BitmapFactory.decodeFile(path, options);
        wh[1] = options.outHeight;
        wh[0] = options.outWidth;
        // Halves both sides until each is below its limit. For example, 4000x3000 with w = h =
        // 1000 goes to 2000x1500, then 1000x750, then 500x375, because 1000 is not below 1000.
        while (wh[1] >= h || wh[0] >= w) {
            wh[1] /= 2;
            wh[0] /= 2;
        }
        // A failed decode leaves -1 sides that skip the loop and arrive here, so the requested
        // size is returned instead.
        if (wh[0] <= 0 || wh[1] <= 0) {
            wh[0] = w;
            wh[1] = h;
        }
        return wh;
    }
}
