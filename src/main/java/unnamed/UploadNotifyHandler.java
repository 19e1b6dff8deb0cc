/*
 * Confirms an uploaded file. files must map the form field content to a stored file whose size
 * equals the content_length parameter. On a match the handler sends a local broadcast carrying
 * that path and user_name and replies with code 0. Otherwise it replies with code 1 and server
 * error.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.my.file.free.TheApplication;
import com.my.file.free.function.transfer.TransferConstants;
import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

import java.io.File;
import java.util.Map;

public class UploadNotifyHandler extends BaseHandler {

    /**
     * HTTP 文件上传后触发，验证文件是否上传成功，上传成功后发送广播
     */
    @Override
    public Response serve(Context context, NanoHTTPD.IHTTPSession session, Map<String, String> files) {
        Map<String, String> args = session.getParms();
        String filePath;
        String userName = args.get("user_name");
        // content_length must be present and numeric. It is parsed before the try, so a bad value
        // throws out of serve instead of producing the code 1 reply.
        long contentLen = Long.parseLong(args.get("content_length"));
        JSONObject jo = new JSONObject();
        try {
            filePath = files.get("content");
            File file = null;
            if(!TextUtils.isEmpty(filePath))
                file = new File(filePath);
            if(file != null && file.exists() && file.length()==contentLen) {
                Intent in = new Intent(TransferConstants.loginNotifyAction);
                in.putExtra(TransferConstants.headerPicAction, filePath);
                in.putExtra(TransferConstants.userNameAction, userName);
                TheApplication.getBroadcastManager().sendBroadcast(in);
                // The codes here are strings, unlike the integer codes used by the other handlers.
                jo.put("code", "0");
                jo.put("msg", "ok");
                return textResponse(jo.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        jo.put("code", "1");
        jo.put("msg", "server error");
        return textResponse(jo.toString());
    }
}
