/*
 * Streams a shared file to the client as an attachment. A request is served only when its path
 * parameter is in ShareServerManager's filePaths set and the file exists on disk. The body is a
 * WebShareFileResponse built with the client's remote address and the ResponseDispatcher
 * singleton. The download name comes from the shared apkNames map when that map has an entry for
 * the file.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;
import com.my.file.free.function.webshare.httpserver.ShareServerManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

/**
 * @ClassName: FileDownloadHandler
 */
public class FileDownloadHandler extends BaseHandler {

    @Override
    public Response serve(Context context, NanoHTTPD.IHTTPSession session, Map<String, String> map) {
        Response r = null;
        String pathArg = session.getParms().get("path");

        // Membership in filePaths is checked before the disk is touched, so any path not in that
        // set gets 404.
        if (ShareServerManager.getInstance().filePaths.contains(pathArg)) {
            File file = new File(pathArg);
            if (TextUtils.isEmpty(pathArg) || !file.exists()){
                r = newResponse(Response.Status.NOT_FOUND, "text/plain", "File not found!");
            }else {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file);
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                r = fileResponse(Response.Status.OK, file, session.getHeaders().get("remote-addr"));
            }
        } else {
            r = newResponse(Response.Status.NOT_FOUND, "text/plain", "File not found!");
        }
        return r;
    }


    protected Response fileResponse(Response.Status status, File file, String ip) {
        Response r;
        try {
            r = new WebShareFileResponse(status, file, ip, ResponseDispatcher.getInstance());
        } catch (FileNotFoundException e) {
            // Execution falls through to the header code below, so even this 404 carries
            // Content-Disposition.
            r = newResponse(Response.Status.NOT_FOUND, "text/plain", "File not found!");
        }
        String name = "";
        // apkNames is keyed by absolute path and lets a file be downloaded under a stored name
        // instead of its own. A missing, null or empty entry keeps file.getName().
        if (ShareServerManager.getInstance().apkNames.containsKey(file.getAbsolutePath())) {
            Object apkName = ShareServerManager.getInstance().apkNames.get(file.getAbsolutePath());
            if (null != apkName) {
                try {
                    name = String.valueOf(apkName);
                } catch (Exception e) {
                }
            }
        }

        if (TextUtils.isEmpty(name)) {
            name = file.getName();
        }

        r.addHeader("Accept-Ranges", "bytes");
        r.addHeader("Access-Control-Allow-Origin", "*");
        r.addHeader("Access-Control-Allow-Methods", "*");
        r.addHeader("Access-Control-Allow-Credentials", "true");
        r.addHeader("Content-Disposition", "attachment;filename=" + name);
        return r;
    }


}
