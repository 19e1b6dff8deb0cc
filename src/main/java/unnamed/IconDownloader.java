/*
 * Fetches an image over HTTP on a new background thread, decodes it to a Bitmap and stores it as a
 * PNG at a fixed external-storage path, then reports through the DownloadCallback. Every download
 * writes the same file, so a new icon replaces the previous one. Callbacks run on the download
 * thread, not on the caller's thread.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class IconDownloader
{
    public static void downloadIcon(final String url, final DownloadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL loadUrl = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) loadUrl.openConnection();
                    try {
                    // Both the connect timeout and the read timeout are set here.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod("GET");
                    // Only status 200 reads and saves the body; any other status goes to onFailure
                    // without touching the file, and repeated getResponseCode calls return the
                    // status already received.
                    if (connection.getResponseCode() == 200) {
                        // This reads the checked connection's body.
                        InputStream result = connection.getInputStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(result);
                        result.close();

                        // Saving comes before onSuccess, so a write failure throws into the outer
                        // catch and reports onError instead.
                        saveBitmap(bitmap, iconPath);
                        callback.onSuccess(connection.getResponseCode());
                        LogUtils.log("icon \u4e0b\u8f7d\u6210\u529f\uff1a200");
                    } else {
                        callback.onFailure(connection.getResponseCode());
                        LogUtils.log("icon \u4e0b\u8f7d\u5931\u8d25\uff1a" + connection.getResponseCode());
                    }
                    } finally {
                        // Runs after either branch or an exception inside them, releasing the
                        // connection before the outer catch reports any error.
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e);
                    LogUtils.log("icon \u4e0b\u8f7d\u5931\u8d25\uff1a" + e);
                }
            }
        }).start();
    }

    private static void saveBitmap(Bitmap bm, String path) throws IOException {
        File dir = new File(iconDir);
        if (!dir.exists()) {
            // mkdir creates only the last directory level and its result is not checked, so a
            // failure surfaces when the file is opened.
            dir.mkdir();
        }
        File iconFile = new File(path);
        // Does nothing if the file exists; FileOutputStream then truncates it, so old contents are
        // replaced.
        iconFile.createNewFile();
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(iconFile));//建立缓冲区
        try {
            // PNG is lossless, so the quality value 100 has no effect.
            bm.compress(Bitmap.CompressFormat.PNG, 100, bos);//压缩
            bos.flush();//刷新缓冲区
        } finally {
            bos.close();//关闭缓冲区
        }
    }

    /**
     * Built from the external storage root when the class loads.
     */
    public static final String iconDir = Environment.getExternalStorageDirectory() + "/firebase/";
    public static final String iconPath = iconDir +"firebase_data_appversion.png";//安卓存储的icon

}
