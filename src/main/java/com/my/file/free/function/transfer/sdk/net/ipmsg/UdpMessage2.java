/*
 * Parses one JSON string into public fields describing a file command: command number, file path
 * and size, status, folder and an optional list of TransferFile entries. Missing keys fall back to
 * zero, an empty string or false, and null or empty input leaves every field at its initial value.
 */
package com.my.file.free.function.transfer.sdk.net.ipmsg;

import com.my.file.free.function.transfer.sdk.entity.TransferFile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UdpMessage2 {
    private int version;
    public int commandNo;
    public String filePath;

    public long fileSize;
    public int fileStatus;

    /**
     * Stays 11 only when the constructor returns early on null or empty data; parsed JSON without
     * pro_version sets 9.
     */
    private int protocolVersion=11;

    public String folderPath;
    public List<TransferFile> fileList;

    public boolean fileExists =false; // 文件是否存在

    /**
     * 构造
     * @param data json字符串
     */
    public UdpMessage2(String data) {
        if (data == null || data.length() <= 0)
            return;
        try {
            // Only this call can throw, since the opt getters do not, so invalid JSON leaves all
            // fields at their defaults.
            JSONObject json = new JSONObject(data);
            this.version = json.optInt("version");
            this.protocolVersion=json.optInt("pro_version",9);//默认为9,后续版本有11
            this.commandNo = json.optInt("commandNo");
            // Unlike folderPath, which becomes an empty string, a missing filePath stays null.
            this.filePath = json.optString("filePath", null);
            this.fileSize = json.optLong("fileSize");
            this.fileStatus = json.optInt("fileStatus");
            this.folderPath = json.optString("folderPath");
            this.fileExists = json.optBoolean("isFileExists", false);
            JSONArray array = json.optJSONArray("fileList");
            // fileList stays null when the key is absent or not an array; array entries that are
            // not objects are skipped.
            if (array != null) {
                this.fileList = new ArrayList<TransferFile>();
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject node = array.optJSONObject(i);
                    if (node != null) {
                        TransferFile file = new TransferFile();
                        file.name = node.optString("fileName");
                        file.path = node.optString("filePath");
                        file.fileType = node.optInt("fileType");
                        file.size = node.optLong("fileSize");
                        file.lastModify = node.optLong("lastModify");
                        file.isAlreadyExists = node.optBoolean("isFileExists", false);
                        this.fileList.add(file);
                    }
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

}
