/*
 * Serves images for shared files. path=icon returns the launcher icon, a positive is_thumb returns
 * a 120x120 thumbnail, a .gif path returns the raw file, and any other path returns
 * ThumbnailUtil.getImage output limited to 1024 by 1024. Non-icon paths must be in
 * ShareServerManager's filePaths and exist on disk, or the param-missing reply is sent.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.my.file.free.R;
import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;
import com.my.file.free.function.webshare.httpserver.ShareServerManager;
import com.my.file.free.function.webshare.util.FileUtils;
import com.my.file.free.function.webshare.util.ThumbnailUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;

/**
 * @ClassName: ImageHandler
 */
public class ImageHandler extends BaseHandler {
    @Override
    public Response serve(Context context, NanoHTTPD.IHTTPSession session, Map<String, String> map) {
        Response r ;
        Map<String, String> params = session.getParms();
        String arg_path = params.get("path");
        String arg_is_thumb = params.get("is_thumb");

        byte[] imageBytes = null;
        InputStream is = null;
        if (TextUtils.isEmpty(arg_path)) {
            r =paramMissingResponse();
        } else{
            // icon skips the filePaths check, so it is served even when nothing is shared.
            if ("icon".equals(arg_path)) {
                is = context.getResources().openRawResource(R.mipmap.ic_launcher);
            }else {
                if (!ShareServerManager.getInstance().filePaths.contains(arg_path)
                        || new File(arg_path).exists() == false) {
                    return paramMissingResponse();
                }
                // is_thumb must be an integer when present; a non-numeric value makes
                // Integer.valueOf throw NumberFormatException.
                if (!TextUtils.isEmpty(arg_is_thumb) && Integer.valueOf(arg_is_thumb) > 0) {
                    imageBytes = ThumbnailUtil.getThumbnail(arg_path, 120, 120);
                }else if (arg_path.endsWith(".gif")) {
                    try {
                        is = new FileInputStream(arg_path);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return paramMissingResponse();
                    }
                }else {
                    imageBytes = ThumbnailUtil.getImage(arg_path, 1024, 1024);
                }
                // Both ThumbnailUtil branches produce bytes, which are wrapped here as a stream;
                // the GIF and icon branches have already set is.
                if (imageBytes != null) {
                    ByteArrayInputStream bais = new ByteArrayInputStream(imageBytes);
                    is = bais;
                }
            }
            String suffix = FileUtils.getExtension(arg_path);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
            // The type is looked up from the path's extension, so photo.png gives image/png; an
            // unknown extension defaults to image/jpeg.
            if(mimeType == null)
                mimeType = "image/jpeg";
            r = newStreamResponse(Response.Status.OK, mimeType, is);
        }
        return r;
    }
}
