/*
 * Collects device and app identifiers into a JSON object and returns it, or its UTF-8 bytes passed
 * through Base64Util.encode, for sending elsewhere.
 */
package unnamed;

import android.content.Context;

import com.cs.statistic.StatisticsManager;
import com.my.file.free.util.Logger2;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo
{
  public static String encodeDeviceInfo(Context context)
  {
    String encoded = null;
    try
    {
      // Null from the builder means a JSON error occurred, and then null is returned here too;
      // Java always provides the UTF-8 charset, so the catch below is not expected to run.
      JSONObject deviceInfo = buildDeviceInfo(context);
      if (deviceInfo != null) {
        encoded = com.base.http.security.Base64Util.encode(deviceInfo.toString().getBytes("utf-8"));
      }
    }
    catch (UnsupportedEncodingException e) {}
    return encoded;
  }
  
  public static JSONObject buildDeviceInfo(Context context)
  {
    if (context == null) {
      // A null argument falls back to the SDK's stored application context.
      context = com.base.firebasesdk.SdkContext.appContext;
    }
    JSONObject deviceInfo;
    try
    {
      deviceInfo = new JSONObject();
      deviceInfo.put("aid", DeviceUtils.getAndroidId(context));
      deviceInfo.put("lang", DeviceUtils.getLanguage(context));
      deviceInfo.put("country", DeviceUtils.getCountry(context));
      deviceInfo.put("channel", ChannelHelper.getChannel(context));
      deviceInfo.put("version_number", DeviceUtils.getVersionCode(context));
      deviceInfo.put("goid", StatisticsManager.getUserId(context));
      deviceInfo.put("version_name", DeviceUtils.getVersionName(context));
    }
    catch (JSONException e)
    {
      // A failure on any key discards the whole object rather than returning a partial one.
      Logger2.log("DeviceBase64", e.toString());
      deviceInfo = null;
    }
    return deviceInfo;
  }
}
