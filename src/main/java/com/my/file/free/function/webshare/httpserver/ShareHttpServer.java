/*
 * Serves the web share page and its API over NanoHTTPD. Requests with an "action" parameter go to
 * a handler that RequestFactory picks from the lowercased action, and all other requests are read
 * from the app's "ws" asset folder. For a POST with action=upload, the body is parsed first and
 * the uploaded temporary file is moved into the transfer save folder; the outcome is left in the
 * request parameters for the handler to report. Failures that go through errorResponse come back
 * as HTTP 200 with the JSON body {"code":2} and CORS headers, not with an HTTP error status.
 */
package com.my.file.free.function.webshare.httpserver;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.my.file.free.function.webshare.util.FileUtils;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.BaseHandler;
import unnamed.RequestFactory;

public class ShareHttpServer extends NanoHTTPD {
    private Context context;

    public ShareHttpServer(Context context, int port) {
        super(port);
        this.context = context;
    }

    @Override
    public Response serve(NanoHTTPD.IHTTPSession session) {
        NanoHTTPD.IHTTPSession session0 = session;

        // This is the session's own parameter map, so entries put into it here (the path and the
        // upload results) are what the handler later reads from the session.
        Map<String, String> params = session0.getParms();

        // parseBody fills this with each multipart field name, mapped to the path of the temporary
        // file holding that field's content.
        HashMap<String, String> files = new HashMap<>();
        String uri = session0.getUri();

        NanoHTTPD.Method method = session0.getMethod();
        String saveDir = null;

        String action = params.get("action");
        if (Method.POST.equals(method)) {
            try {
                if (!TextUtils.isEmpty(action) && action.equals("upload")) {
                    // Uploads are allowed unless the user turned the preference off; when the key
                    // was never written, the default of true applies.
                    boolean uploadPermission = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("com.my.file.transfer.setting_upload_permission", true);
                    if (!uploadPermission) {
                        return errorResponse();
                    }
                    saveDir = FileUtils.getSaveDir(context);
                    File file = new File(saveDir);
                    if (!file.canWrite()) {
                        return errorResponse();
                    }

                    params.put("path", saveDir);
                }
                // Only upload requests set saveDir, so other POST bodies are parsed but no file is
                // moved.
                session0.parseBody(files);
                if (saveDir != null) {
                    saveUpload(files, params, saveDir);
                }
            } catch (Exception e) {
                return new Response(Response.Status.INTERNAL_ERROR, "text/plain", "Server error!");
            }
        } else if (Method.PUT.equals(method)) {
            try {
                session0.parseBody(files);
            } catch (Exception e) {
                return new Response(Response.Status.INTERNAL_ERROR, "text/plain", "Server error!");
            }
        }

        Response response = null;

        // The action is read again after parsing because parseBody can add form fields to the map,
        // so an action sent in a POST body also counts.
        String action2 = params.get("action");
        if (action2 != null) {
            BaseHandler handler = findHandler(action2.toLowerCase(Locale.getDefault()));
            if (handler != null) {
                try {
                    response = handler.serve(context, session0, files);
                } catch (Exception e) {
                    e.printStackTrace();
                    response = errorResponse();
                }
            } else {
                response = errorResponse();
            }
        } else {
            response = serveAsset(uri);
        }
        return response;
    }


    private Response serveAsset(String uri) {
        Response response = null;
        // A request for "/" is served as "/index.html", which means the asset "ws/index.html".
        if (uri.equals("/")) {
            response = serveAsset(uri + "index.html");
        } else {
            try {
                // The URI is appended to "ws" as it stands, so "/css/app.css" opens
                // "ws/css/app.css"; any asset that cannot be opened gives a 404.
                InputStream stream = context.getAssets().open("ws" + uri);
                response = new Response(Response.Status.OK, FileUtils.getMimeType(uri), stream);
                response = addCorsHeaders(response);
            } catch (IOException e) {
                response = new Response(Response.Status.NOT_FOUND, "text/plain", "File not found!");
            }
        }
        return response;
    }

    private Response errorResponse() {
        Response response;
        Map<String, Object> error = new HashMap<>();
        error.put("code", 2);
        response = new Response(Response.Status.OK, "text/plain", JSON.toJSONString(error));
        response = addCorsHeaders(response);
        return response;
    }

    public Response addCorsHeaders(Response response) {
        response.addHeader("Access-Control-Allow-Origin", "*");
        response.addHeader("Access-Control-Allow-Methods", "*");
        response.addHeader("Access-Control-Allow-Credentials", "true");
        return response;
    }

    /**
     * Moves the file that parseBody left in a temporary file into saveDir, under the name the
     * browser gave, and puts its path ("upload_result"), "storage is not enough" or the failure
     * ("error_result") into the request's parameters for UploadHandler.
     */
    private void saveUpload(Map<String, String> files, Map<String, String> params, String saveDir) {
        for (Map.Entry<String, String> entry : files.entrySet()) {
            File temp = new File(entry.getValue());
            String name = params.get(entry.getKey());
            // Only the last path segment of the name is kept, so "dir/a.jpg" is saved as "a.jpg"
            // directly inside saveDir.
            name = new File(TextUtils.isEmpty(name) ? temp.getName() : name).getName();
            File target = new File(saveDir, name);
            // An existing file is never overwritten: the new copy is named with the current time
            // in milliseconds, an underscore, and then the original name.
            if (target.exists()) {
                target = new File(saveDir, System.currentTimeMillis() + "_" + name);
            }
            // Free space in the target folder is compared with the temporary file's size before
            // anything is copied.
            if (new File(saveDir).getUsableSpace() < temp.length()) {
                params.put("upload_result", "storage is not enough");
                return;
            }
            try {
                Files.copy(temp.toPath(), target.toPath());
                params.put("upload_result", target.getAbsolutePath());
            } catch (IOException e) {
                params.put("error_result", String.valueOf(e.getMessage()));
            }
            // Only the first entry the map yields is handled; any further uploaded fields stay
            // where parseBody put them.
            return;
        }
        // This is reached only when parseBody put no file into the map.
        params.put("error_result", "no file");
    }

    public BaseHandler findHandler(String action) {
        return RequestFactory.createRequest(action);
    }
}
