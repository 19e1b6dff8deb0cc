/*
 * post runs on a background thread, where request builds the JSON body from the action, the
 * device's Android id and the package name. request sends it to the server base read from
 * PreferenceCache and returns the reply text, which post parses. A failure in the network call or
 * in the JSON is logged and reported as code -1 with success false. When a callback is given, it
 * is called once either way.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;

import com.my.file.free.R;
import com.my.file.free.TheApplication;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The GDPR server calls: revoke the consent, delete the user's data. The server's address is the
 * setting "gdpr_server_url" (default: the gdpr_server_url string). A call POSTs
 * {"action", "device_id", "package"} to &lt;url&gt;/&lt;action&gt; and reads {"code", "success"}; the
 * callback comes on a background thread. A failed call answers code -1.
 */
public class GdprApi {

    public static final String KEY_SERVER_URL = "gdpr_server_url";

    public static void post(final String action, final ResultCallback callback) {
        TheApplication.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Defaults kept when anything below throws. A reply that lacks a field also falls
                // back to them through optInt and optBoolean.
                int code = -1;
                boolean success = false;
                try {
                    // An empty or non-JSON reply throws here and ends in the catch.
                    JSONObject answer = new JSONObject(request(action));
                    code = answer.optInt("code", -1);
                    success = answer.optBoolean("success", false);
                } catch (Exception e) {
                    android.util.Log.w("GdprApi", "request failed: " + e);
                }
                if (callback != null) {
                    callback.onResult(code, success);
                }
            }
        });
    }

    private static String request(String action) throws Exception {
        Context context = TheApplication.getAppContext();
        String base = PreferenceCache.getInstance(context).getString(KEY_SERVER_URL,
                context.getString(R.string.gdpr_server_url));
        JSONObject body = new JSONObject();
        body.put("action", action);
        body.put("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        body.put("package", context.getPackageName());

        // The action is appended as the last path segment after a slash. A base that already ends
        // in a slash gives a double slash.
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/" + action).openConnection();
        try {
            // Ten seconds each for connecting and for reading. A server that does not answer makes
            // the call throw after about that long per phase.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // getInputStream throws for an HTTP error status, so only a successful reply's body is
            // read. That exception reaches post's catch.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            return buffer.toString("UTF-8");
        } finally {
            // Runs even when writing or reading throws, so the connection is released in every
            // case.
            connection.disconnect();
        }
    }

    public interface ResultCallback {
        void onResult(int code, boolean success);
    }
}
