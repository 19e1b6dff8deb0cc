/*
 * Builds the JSON text of the TCP request and reply frames and turns received text back into a
 * UdpMessage2. Every encoder starts from ProtocolVersion.toVersionJson(), adds a commandNo and its
 * fields, and serialises the file lists through one shared helper. A JSONException is only
 * printed, so the text returned may lack the fields that were not yet put.
 */
package com.my.file.free.function.transfer.sdk.net.ipmsg;

import com.my.file.free.function.transfer.sdk.entity.TransferFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The JSON text of the TCP frames (type 1). Both ends read it with UdpMessage2: commandNo,
 * filePath, folderPath, fileSize, fileStatus (0 found, 1 missing), isFileExists and fileList
 * (fileName, filePath, fileType, fileSize, lastModify, isFileExists).
 */
public class IpMsgCodec {

    private IpMsgCodec() {
    }

    public static String encodeFile(String filePath, String folderPath, long fileSize, int fileStatus, boolean fileExists) {
        // Starting from the version object puts whatever it holds into every frame.
        JSONObject json = ProtocolVersion.toVersionJson();
        try {
            json.put("commandNo", 6);
            json.put("filePath", filePath);
            // The folderPath key is left out entirely when there is no folder, not written as
            // null.
            if (folderPath != null) {
                json.put("folderPath", folderPath);
            }
            json.put("fileSize", fileSize);
            json.put("fileStatus", fileStatus);
            json.put("isFileExists", fileExists);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String encodeFolder(String folderPath, int fileStatus, List<TransferFile> files) {
        JSONObject json = ProtocolVersion.toVersionJson();
        try {
            json.put("commandNo", 7);
            // A folder frame carries its path under both filePath and folderPath.
            json.put("filePath", folderPath);
            json.put("folderPath", folderPath);
            json.put("fileStatus", fileStatus);
            json.put("fileList", encodeList(files));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String encodeBatch(List<TransferFile> files) {
        JSONObject json = ProtocolVersion.toVersionJson();
        try {
            // A batch frame carries only the version fields, commandNo 522 and the file list.
            json.put("commandNo", 522);
            json.put("fileList", encodeList(files));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * A receiver's request: 6 file, 7 folder, 524 the folder's files, 522 a batch, 517 give up.
     */
    public static String encodeRequest(int commandNo, String filePath, boolean fileExists, List<TransferFile> files) {
        JSONObject json = ProtocolVersion.toVersionJson();
        try {
            json.put("commandNo", commandNo);
            // A null path is sent as an empty string, so the filePath key is always present.
            json.put("filePath", filePath == null ? "" : filePath);
            json.put("isFileExists", fileExists);
            // fileList is omitted when files is null. An empty list is still sent as an empty
            // array.
            if (files != null) {
                json.put("fileList", encodeList(files));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private static JSONArray encodeList(List<TransferFile> files) throws JSONException {
        JSONArray array = new JSONArray();
        // A null list yields an empty JSONArray rather than an exception.
        if (files != null) {
            for (TransferFile file : files) {
                JSONObject node = new JSONObject();
                node.put("fileName", file.name);
                node.put("filePath", file.path);
                node.put("fileType", file.fileType);
                node.put("fileSize", file.size);
                node.put("lastModify", file.lastModify);
                node.put("isFileExists", file.isAlreadyExists);
                array.put(node);
            }
        }
        return array;
    }

    /**
     * All parsing happens in the UdpMessage2 constructor.
     */
    public static UdpMessage2 decode(String data) {
        return new UdpMessage2(data);
    }
}
