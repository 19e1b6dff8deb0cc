/*
 * Returns a display name as JSON with code 0. The name is the ap_name entry in the default
 * SharedPreferences, or the manufacturer string when that entry was never set.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSONObject;
import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

import java.util.Map;

/**
 * @className: DeviceNameHandler
 */
public class DeviceNameHandler extends BaseHandler {
    @Override
    public Response serve(Context context, NanoHTTPD.IHTTPSession session, Map<String, String> files) {
        JSONObject jo = new JSONObject();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Only an absent key falls back; a stored empty string is returned as empty.
        String name = sp.getString("ap_name", Build.MANUFACTURER);
        jo.put("name", name);
        jo.put("code", 0);
        return textResponse(jo.toString());
    }
}
