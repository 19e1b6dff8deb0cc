/*
 * Downloads a URL asynchronously with one shared OkHttp client and streams the body into a file
 * under a fixed folder on external storage, reporting progress, completion or failure to a
 * listener. download only enqueues the call; OkHttp runs onResponse and onFailure on its own
 * thread, and every listener call is posted to the main thread through TheApplication. A failed or
 * interrupted download deletes its partial file before the failure is reported.
 */
package unnamed;

import android.os.Environment;
import android.support.annotation.NonNull;

import com.my.file.free.TheApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载文件
 */
public class FileDownloader {
    /**
     * Created lazily by getInstance and never reset, so one instance and its single OkHttpClient
     * serve every download.
     */
    private static FileDownloader instance;
    private final OkHttpClient httpClient;

    public static FileDownloader getInstance() {
        if(instance == null){
            instance = new FileDownloader();
        }
        return instance;
    }

    private FileDownloader(){
        httpClient =  new OkHttpClient();
    }

    /**
     * Returns at once. fileName names the subfolder made under the download root, while the saved
     * file takes its name from the last segment of url; listener calls arrive later on the main
     * thread in the order they were posted.
     */
    public void download(String url,String fileName,DownloadListener listener){

        final Request request = new Request.Builder()
                .url(url)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The call failed before any response, so no file was opened and only the listener
                // is told.
                TheApplication.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // The subfolder is resolved and created before any byte is read.
                String downloadDir = getDownloadDir(fileName);

                // The body stream is opened before the status check, so the finally block also
                // closes it when that check throws.
                try {
                    is = response.body().byteStream();
                    // A non-2xx status becomes an exception so it takes the same delete-and-fail
                    // path as an I/O error.
                    if (!response.isSuccessful())
                        throw new IOException("HTTP " + response.code());
                    // OkHttp gives -1 when the server sends no length; the loop then writes
                    // without posting progress.
                    long total = response.body().contentLength();
                    File file = new File(downloadDir, getFileName(url));
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        if (total <= 0)
                            continue;

                        // Percent of bytes so far, computed in float: 1024 of 4096 bytes gives
                        // 1024 / 4096 * 100 = 25. One update is posted per 2048-byte read, so the
                        // listener can see the same value several times.
                        final int progress = (int) (sum * 1.0f / total * 100);
                        // 下载中
                        TheApplication.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(progress);
                            }
                        });
                    }
                    // onComplete is posted only after the whole body is written and flushed.
                    fos.flush();
                    // 下载完成
                    TheApplication.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete();
                        }
                    });
                } catch (Exception e) {
                    //如果出现异常，删除掉保存的文件
                    File file = new File(downloadDir, getFileName(url));
                    // The file exists only if the failure came after it was opened; an HTTP error
                    // status fails earlier, so nothing is deleted then.
                    if(file.exists())
                        file.delete();
                    TheApplication.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure();
                        }
                    });
                } finally {
                    // Each stream is closed in its own try so a failure closing one still closes
                    // the other; close errors are ignored because the result was already reported.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });

    }

    @NonNull
    private String getFileName(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    private String getDownloadDir(String appendUrl) throws IOException {
        String downloadDir = Environment.getExternalStorageDirectory() + "/com.my.file.free";
        File fDownloadDir = new File(downloadDir, appendUrl);
        // mkdirs returns false when the directory already exists or cannot be made; createNewFile
        // then returns false without changing anything if the path already exists.
        if(!fDownloadDir.mkdirs()){
            fDownloadDir.createNewFile();
        }
        return fDownloadDir.getAbsolutePath();
    }

    /**
     * All three methods are called on the main thread; onProgress gets 0 to 100 and only when the
     * response declares its length.
     */
    public interface DownloadListener {
        void onComplete();
        void onProgress(int progress);
        void onFailure();
    }
}
