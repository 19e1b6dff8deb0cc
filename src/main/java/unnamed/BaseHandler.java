/*
 * Common base for the web-share HTTP handlers. Each subclass implements serve, and the protected
 * factories build NanoHTTPD responses that carry the same Accept-Ranges and permissive CORS
 * headers. Text, stream and attachment responses differ only in body type and, for attachments, an
 * added Content-Disposition header.
 */
package unnamed;

import android.content.Context;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseHandler {

    protected Response newResponse(Response.Status status, String mimeType, String message) {
        Response r = new Response(status, mimeType, message);
        r.addHeader("Accept-Ranges", "bytes");
        r.addHeader("Access-Control-Allow-Origin", "*");
        r.addHeader("Access-Control-Allow-Methods", "*");
        r.addHeader("Access-Control-Allow-Credentials", "true");
        return r;
    }

    protected Response newStreamResponse(Response.Status status, String mimeType, InputStream message) {
        Response r = new Response(status, mimeType, message);
        r.addHeader("Accept-Ranges", "bytes");
        r.addHeader("Access-Control-Allow-Origin", "*");
        r.addHeader("Access-Control-Allow-Methods", "*");
        r.addHeader("Access-Control-Allow-Credentials", "true");
        return r;
    }

    protected Response newAttachmentResponse(Response.Status status,String filename, String mimeType, InputStream message) {
        Response r = new Response(status, mimeType, message);
        r.addHeader("Accept-Ranges", "bytes");
        r.addHeader("Access-Control-Allow-Origin", "*");
        r.addHeader("Access-Control-Allow-Methods", "*");
        r.addHeader("Access-Control-Allow-Credentials", "true");
        r.addHeader("Content-Disposition", "attachment;filename=" + filename);
        return r;
    }

    /**
     * Shorthand for a 200 text/plain reply. The JSON handlers use it, so their error codes travel
     * in the body rather than in the HTTP status.
     */
    protected Response textResponse(String text) {
        return newResponse(Response.Status.OK, "text/plain", text);
    }

    /**
     * Replies 200 OK with Map.toString() text such as {code=1, msg=param missing}, not JSON.
     * HashMap decides the entry order.
     */
    protected Response paramMissingResponse(){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("code",1);
        map.put("msg", "param missing");
        return newResponse(Response.Status.OK, "text/plain",map.toString());
    }

    /**
     * files is whatever the server passes for the request. Among these handlers only
     * UploadNotifyHandler reads it.
     */
    public abstract Response serve(Context context, NanoHTTPD.IHTTPSession session, Map<String, String> files);
}
