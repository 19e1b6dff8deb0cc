package com.my.file.free.function.webshare.httpserver;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.my.file.free.function.webshare.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.BaseHandler;
import unnamed.RequestFactory;

public class ShareHttpServer extends NanoHTTPD {
    private Context context;

    public ShareHttpServer(Context context, int port) {
        super(port, context);
        this.context = context;
    }

    @Override
    public Response a(NanoHTTPD.i session) {
        NanoHTTPD.h session0 = (h) session;

        Map<String, String> params = session0.e();

        HashMap<String, String> files = new HashMap<>();
        String uri = session0.h();

        NanoHTTPD.Method method = session0.i();

        String action = params.get("action");
        if (Method.POST.equals(method)) {
            try {
                if (!TextUtils.isEmpty(action) && action.equals("upload")) {
                    boolean uploadPermission = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("com.my.file.transfer.setting_upload_permission", true);
                    if (!uploadPermission) {
                        Response errorResponse = errorResponse();
                        return errorResponse;
                    }
                    String saveDir = FileUtils.getSaveDir(context);
                    File file = new File(saveDir);
                    if (!file.canWrite()) {
                        Response errorResponse = errorResponse();
                        return errorResponse;
                    }

                    session0.b(saveDir);
                    session0.a(0);
                    session0.a(String.valueOf(System.currentTimeMillis()));
                    params.put("path", saveDir);
                }
                session0.a(files);
            } catch (Exception e) {
                return new Response(Response.Status.INTERNAL_ERROR, "text/plain", "Server error!");
            }
        } else if (Method.PUT.equals(method)) {
            try {
                session0.a(files);
            } catch (Exception e) {
                return new Response(Response.Status.INTERNAL_ERROR, "text/plain", "Server error!");
            }
        }

        Response response = null;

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
        if (uri.equals("/")) {
            response = serveAsset(uri + "index.html");
        } else {
            try {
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
        response.a("Access-Control-Allow-Origin", "*");
        response.a("Access-Control-Allow-Methods", "*");
        response.a("Access-Control-Allow-Credentials", "true");
        return response;
    }

    public BaseHandler findHandler(String action) {
        return RequestFactory.createRequest(action);
    }
}
