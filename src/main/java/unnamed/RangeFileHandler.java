/*
 * Streams a shared file with support for a single HTTP byte range. It applies the same filePaths
 * and existence check as the other file handlers. It then parses a Range header of the form
 * bytes=start-end, clamps the range to the file length and replies 206 with a skipped,
 * length-limited stream. Without a Range header it replies 200 with the whole file.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;
import com.my.file.free.function.webshare.httpserver.ShareServerManager;
import com.my.file.free.function.webshare.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

/**
 * @ClassName: RangeFileHandler
 */
public class RangeFileHandler extends BaseHandler {
    @Override
    public Response serve(Context context, NanoHTTPD.IHTTPSession session, Map<String, String> map) {
        Response r = null;
        String arg_path = session.getParms().get("path");
        if(TextUtils.isEmpty(arg_path) || !ShareServerManager.getInstance().filePaths.contains(arg_path)
                || (new File(arg_path)).exists() == false) {
            return paramMissingResponse();
        }
        File file = new File(arg_path);

        String fileType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getExtension(arg_path));
        try {
            if (fileType == null) {
                fileType = "application/octet-stream";
            }
            String range = session.getHeaders().get("range");
            String rangeS = range;
            long start = 0, end = -1, streamLength ;
            if (range != null && range.startsWith("bytes=")) {
                range = range.substring("bytes=".length());
                rangeS = range;
                // A range is parsed only when the dash follows at least one character. A suffix
                // form such as bytes=-500 therefore leaves start 0 and end -1, and the whole file
                // is sent as a range.
                int minus = range.indexOf('-');
                try {
                    if (minus > 0) {
                        start = Long.parseLong(range.substring(0, minus));
                        // For an open range such as bytes=500-, the end substring is empty, so
                        // parseLong throws after start is already 500. end stays -1 and is clamped
                        // below.
                        end = Long.parseLong(range.substring(minus + 1));
                    }
                } catch (NumberFormatException ignored) {
                }
            }

            streamLength = file.length();
            // rangeS is non-null whenever any Range header was sent, even one without the bytes=
            // prefix, so such a request still gets 206 for the whole file.
            if (rangeS != null && start >= 0) {
                if (start >= streamLength) {
                    r  = newResponse(Response.Status.RANGE_NOT_SATISFIABLE, "text/plain", "");
                    r.addHeader("Content-Range", "bytes 0-0/" + streamLength);
                    return r;
                }
                // Example: a 1000-byte file with bytes=100-199 gives start 100, end 199, a length
                // of 100 and Content-Range bytes 100-199/1000. An end of 5000 would be clamped to
                // 999.
                if (end < 0 || end >= streamLength) {
                    end = streamLength - 1;
                }
                long newLen = end - start + 1;
                long available = newLen;
                if (newLen < 0) {
                    available = 0;
                }
                final long thisNewLen = available;
                // available() reports the range length instead of the bytes left in the file, so
                // code that sizes the body from it stops at end.
                FileInputStream fis = new FileInputStream(file) {
                    @Override
                    public int available() throws IOException {
                        return (int) thisNewLen;
                    }
                };
                try {
                    fis.skip(start);
                } catch (IOException e) {
                    fis.close();
                    throw e;
                }
                r = new Response(Response.Status.PARTIAL_CONTENT, fileType, fis);
                r.addHeader("Content-Length", "" + available);
                r.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + streamLength);

            } else {
                r = newStreamResponse(Response.Status.OK, fileType, new FileInputStream(file));
                r.addHeader("Content-Length", "" + streamLength);
            }
        } catch (IOException ioe) {
            r = newResponse(Response.Status.INTERNAL_ERROR, "text/plain", "");
        }

        return r;
    }
}
