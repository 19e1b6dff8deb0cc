/*
 * Records the outcome of a web upload that is reported through request parameters. upload_result
 * carries either the saved file path or a failure marker, and every reply includes storage totals
 * for the first storage path. A successful path triggers a media-scan broadcast and inserts a
 * received-file record into the transfer database through TransferProvider. It then broadcasts
 * upload_success.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.transfer.sdk.database.TransferDbHelper;
import com.my.file.free.function.transfer.sdk.database.TransferProvider;
import com.my.file.free.function.transfer.sdk.entity.TransferFile;
import com.my.file.free.function.transfer.sdk.entity.TransferMsg;
import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;
import com.my.file.free.function.webshare.util.FileUtils;
import com.my.file.free.function.webshare.util.StorageUtil;
import com.my.file.free.globaldata.bean.BaseDataBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UploadHandler extends BaseHandler {
    @Override
    public Response serve(Context context, NanoHTTPD.IHTTPSession session, Map<String, String> files) {
        String rootPath = "";
        String[] storagePaths = StorageUtil.getStoragePaths(context);
        if(storagePaths[0].length() > 0) {
            rootPath = storagePaths[0];
        }
        Map<String, String> args = session.getParms();
        String uploadPath = args.get("upload_result");
        String errorResult = args.get("error_result");
        Map<String, Object> jo = new HashMap<>();
        jo.put("storage_all", StorageUtil.getTotalSpace(rootPath));
        jo.put("storage_free", StorageUtil.getFreeSpace(rootPath));
        // The code is 3 when upload_result is missing or empty, 4 for the exact text storage is
        // not enough, and 0 otherwise. error_result is only echoed back, and a missing one appears
        // as the text null.
        if(TextUtils.isEmpty(uploadPath)){
            jo.put("code", 3);
            jo.put("upload_result","upload fail:"+errorResult);
        }else if(TextUtils.equals(uploadPath,"storage is not enough")){
            jo.put("code", 4);
            jo.put("upload_result","storage is not enough:"+errorResult);
        }else {
            jo.put("upload_result", uploadPath);
            jo.put("code", 0);
            // Any other non-empty value is taken as a file path. The reply stays code 0 even when
            // no such file exists, in which case length() gives 0.
            context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile((new File(uploadPath)))));
            TransferFile transferFile = new TransferFile();
            transferFile.packet_id = System.currentTimeMillis();
            transferFile.name = FileUtils.getFileName(uploadPath);
            transferFile.srcPath = uploadPath;
            transferFile.path = uploadPath;
            transferFile.size = (new File(uploadPath)).length();
            // APK files get the APK flag directly; the type of any other file comes from FileUtils
            // by its name.
            if(transferFile.name.endsWith(".apk")){
                transferFile.fileType = BaseDataBean.FLAG_APK;
            } else{
                transferFile.fileType = FileUtils.getFileType(transferFile.name);
            }
            try {
                // This packet number is read separately from packet_id above, so the two
                // timestamps may differ.
                long packteNo = System.currentTimeMillis();
                ArrayList<ContentProviderOperation> opList = new  ArrayList<ContentProviderOperation>();
                TransferMsg msg = new TransferMsg();
                msg.packetNo = packteNo;
                msg.senderName = context.getString(R.string.web_share);
                msg.status = 200;
                msg.macAddress = "";
                ContentProviderOperation op = TransferDbHelper.buildReceiveFileOp(msg,transferFile,packteNo);
                opList.add(op);
                // The batch runs through the application context's resolver. If it throws, the
                // exception is printed, upload_success is not broadcast, and the reply is still
                // code 0.
                TheApplication.getContext().getContentResolver().applyBatch(TransferProvider.AUTHORITY,opList);
                context.sendBroadcast(new Intent("com.my.file.transfer.upload_success"));
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        return textResponse(com.alibaba.fastjson.JSON.toJSONString(jo));
    }
}
