/*
 * Returns a 100x100 thumbnail for a shared file, or the launcher icon as PNG when path is icon. A
 * path outside ShareServerManager's filePaths or missing on disk gets a JSON error with code 1 in
 * a 200 reply. So does a file for which ThumbnailUtil yields no bytes.
 */
package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.my.file.free.R;
import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;
import com.my.file.free.function.webshare.httpserver.ShareServerManager;
import com.my.file.free.function.webshare.util.FileUtils;
import com.my.file.free.function.webshare.util.ThumbnailUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Map;

public class ThumbnailHandler extends BaseHandler {

    @Override
    public Response serve(Context context, NanoHTTPD.IHTTPSession session, Map<String, String> files) {
        Response r;
        JSONObject jo = new JSONObject();
        String arg_path = session.getParms().get("path");
        if ("icon".equals(arg_path)) {
            InputStream is = context.getResources().openRawResource(R.mipmap.ic_launcher);
            r = newStreamResponse(Response.Status.OK, "image/png", is);
        }else {
            // A path not in filePaths is treated the same as a missing file rather than as a
            // separate error.
            File file = ShareServerManager.getInstance().filePaths.contains(arg_path) ? new File(arg_path) : null;
            if (file == null || !file.exists()) {
                jo.put("code", 1);
                jo.put("msg", "File not found!");
                r = textResponse(jo.toString());
            } else {
                byte[] thumb = ThumbnailUtil.getThumbnail(arg_path, 100, 100);
                if (thumb == null) {
                    jo.put("code", 1);
                    jo.put("msg", "No data");
                    r = textResponse(jo.toString());
                } else {
                    ByteArrayInputStream bais = new ByteArrayInputStream(thumb);
                    // The content type is derived from the original file name by
                    // FileUtils.getMimeType, not from the thumbnail bytes.
                    r = newStreamResponse(Response.Status.OK, FileUtils.getMimeType(file.getName()), bais);
                }
            }
        }
        return r;
    }

}
