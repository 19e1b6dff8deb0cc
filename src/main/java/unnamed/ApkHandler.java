/*
 * Serves an installed app's APK as a download. An empty or missing path parameter selects this
 * app's own package, and any non-empty value selects one fixed other package. FileUtils resolves
 * the package to an APK path, and the opened file is streamed through the attachment factory in
 * BaseHandler.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;
import com.my.file.free.function.webshare.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Map;

/**
 * 下载apkHandler
 */
public class ApkHandler extends BaseHandler{
    @Override
    public Response serve(Context context, NanoHTTPD.IHTTPSession session, Map<String, String> map) {
        String arg_path = session.getParms().get("path");
        // Only whether path is empty matters here, so path=x and path=y both pick the fixed
        // package.
        String pkgName =  TextUtils.isEmpty(arg_path)?context.getPackageName():"com.my.file";
        String apkPath = FileUtils.getApkPath(context, pkgName);
        FileInputStream fis = null;
        if(apkPath != null) {
            File file = new File(apkPath);
            try {
                fis = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Reached when the package has no APK path or opening the file failed; both cases give
        // 404.
        if (fis == null) {
            return newResponse(Response.Status.NOT_FOUND, "text/plain", "File not found!");
        }
        Response r = null;
        if(!TextUtils.isEmpty(arg_path)){
            r = newAttachmentResponse(Response.Status.OK,
                    "com.my.file.apk", "application/vnd.android.package-archive", fis);
        }else{
            r = newAttachmentResponse(Response.Status.OK,
                    context.getPackageName() + ".apk", "application/vnd.android.package-archive", fis);
        }

        return r;
    }
}
