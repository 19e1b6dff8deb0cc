/*
 * Reports the shared groups from ShareServerManager as JSON, together with the device model and
 * this app's version name. A null or empty group list short-circuits to a reply that has no model
 * or version.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;
import com.my.file.free.function.webshare.httpserver.ShareServerManager;
import com.my.file.free.function.webshare.util.FileUtils;

import java.util.Map;

/**
 * @ClassName: DeviceInfoHandler
 */
public class DeviceInfoHandler  extends BaseHandler{

    @Override
    public Response serve( Context context, NanoHTTPD.IHTTPSession session, Map<String, String> map) {
        JSONObject jo = new JSONObject();
        if (ShareServerManager.getInstance().groups == null || ShareServerManager.getInstance().groups.size() == 0) {
            jo.put("code", 0);
            jo.put("msg", "No data");
            return textResponse(jo.toString());
        }
        // Reached only with at least one group. code is 0 in both branches, so clients tell them
        // apart by data versus msg.
        jo.put("code", 0);

        jo.put("data", ShareServerManager.getInstance().groups);

        String path = FileUtils.getApkPath(context, "com.my.file");
        // The path key is set to the fixed package name only when FileUtils finds an APK for that
        // package; otherwise the key is absent.
        if (null != path) {
            jo.put("path", "com.my.file");
        }
        jo.put("model", (Build.MANUFACTURER + " " + Build.MODEL));
        String version = null;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Falls back to 9.9.9 when the version lookup failed or returned an empty name.
        jo.put("ver", (null == version || TextUtils.isEmpty(version)) ? "9.9.9" : version);
        return textResponse(jo.toString());
    }
}
