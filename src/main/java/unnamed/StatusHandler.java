/*
 * Answers a status poll with JSON. It reports the total and free space of the first storage path,
 * a fixed verify_code of 1, and whether uploads are allowed according to a boolean preference that
 * defaults to true. When the request carries auto_download=1, it also sends a local broadcast with
 * the caller's address.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSONObject;
import com.my.file.free.TheApplication;
import com.my.file.free.function.transfer.TransferConstants;
import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;
import com.my.file.free.function.webshare.util.StorageUtil;

import java.util.Map;

public class StatusHandler extends BaseHandler{
    @Override
    public Response serve(Context context, NanoHTTPD.IHTTPSession session, Map<String, String> files){
        JSONObject jo = new JSONObject();
        String rootPath = "";
        String[] storagePaths = StorageUtil.getStoragePaths(context);
        // getStoragePaths must return at least one element. An empty first entry leaves rootPath
        // as the empty string, and that is what the space queries receive.
        if(storagePaths[0].length() > 0) {
            rootPath = storagePaths[0];
        }
        jo.put("code", 0);
        jo.put("verify_code", 1);
        jo.put("storage_all", StorageUtil.getTotalSpace(rootPath));
        jo.put("storage_free", StorageUtil.getFreeSpace(rootPath));
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        jo.put("allow_upload",sp.getBoolean("com.my.file.transfer.setting_upload_permission", true)?1:0);
        Map<String, String> args = session.getParms() ;
        String autoDownload = args.get("auto_download");
        // Any value other than exactly 1 skips the broadcast; the reply is the same either way.
        if(autoDownload != null && autoDownload.equals("1")) {
            Intent it = new Intent(TransferConstants.autoDownloadLinkedAction);
            it.putExtra(TransferConstants.autoDownloadIpAction, session.getHeaders().get("remote-addr"));
            TheApplication.getBroadcastManager().sendBroadcast(it);
        }
        return textResponse(jo.toString());
    }
}
