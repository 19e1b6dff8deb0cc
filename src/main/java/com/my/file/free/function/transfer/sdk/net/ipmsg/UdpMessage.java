/*
 * Holds one protocol message and converts it to and from JSON text. Parsing reads the fixed fields
 * with defaults and copies the extras, rebuilding fileList as TransferFile or BatchTransferFile
 * objects. encode does the reverse: it starts from ProtocolVersion's JSON and turns every list in
 * extras into a JSON array. A parse error is printed, and the fields read before it keep their
 * values.
 */
package com.my.file.free.function.transfer.sdk.net.ipmsg;

import com.my.file.free.function.transfer.sdk.entity.BatchTransferFile;
import com.my.file.free.function.transfer.sdk.entity.TransferFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One UDP message of the transfer protocol, sent as gzipped JSON (see UdpSender / UdpReceiver).
 * The extras carry the per-command values: fileList (TransferFile entries, type 17 as
 * BatchTransferFile), senderPort, sdcardPaths, packetNo, isSender, isInGroup, headIndex.
 */
public class UdpMessage {

    public int version = 9;
    /**
     * 9 is also what parsing assumes when a field is absent from the received JSON.
     */
    public int proVersion = 9;
    public int commandNo;
    public long packetNo;
    public String senderName;
    public String macAddress;
    public Map<String, Object> extras = new HashMap<String, Object>();

    public UdpMessage() {
        // A new outgoing message uses the current time as its packet number and marks itself as
        // protocol version 11.
        this.packetNo = System.currentTimeMillis();
        this.proVersion = 11;
    }

    public UdpMessage(String data) {
        // Null or empty text leaves the defaults: version 9, proVersion 9, command 0 and empty
        // extras.
        if (data == null || data.length() == 0) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            this.version = json.optInt("version", 9);
            this.proVersion = json.optInt("pro_version", 9);
            this.commandNo = json.optInt("commandNo");
            this.packetNo = json.optLong("packetNo");
            // The null fallback keeps a missing name null rather than empty.
            this.senderName = json.optString("senderName", null);
            this.macAddress = json.optString("macAddress", null);
            JSONObject extrasJson = json.optJSONObject("extras");
            if (extrasJson != null) {
                Iterator<String> keys = extrasJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = extrasJson.get(key);
                    if ("fileList".equals(key) && value instanceof JSONArray) {
                        extras.put(key, decodeFileList((JSONArray) value));
                    } else if (value != JSONObject.NULL) {
                        extras.put(key, value);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static ArrayList<TransferFile> decodeFileList(JSONArray array) {
        ArrayList<TransferFile> files = new ArrayList<TransferFile>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject node = array.optJSONObject(i);
            if (node == null) {
                // Elements that are not JSON objects are skipped, so the list can be shorter than
                // the array.
                continue;
            }
            if (node.optInt("fileType") == 17) {
                files.add(new BatchTransferFile(node));
            } else {
                files.add(new TransferFile(node));
            }
        }
        return files;
    }

    public long getPacketNo() {
        return packetNo;
    }

    public String getTag() {
        // Joins the command and packet numbers; for example, command 6 with packet 42 gives
        // "6_42".
        return commandNo + "_" + packetNo;
    }

    public String encode() {
        JSONObject json = ProtocolVersion.toVersionJson();
        try {
            json.put("commandNo", commandNo);
            json.put("packetNo", packetNo);
            json.put("senderName", senderName);
            json.put("macAddress", macAddress);
            JSONObject extrasJson = new JSONObject();
            for (Map.Entry<String, Object> entry : extras.entrySet()) {
                Object value = entry.getValue();
                // A list value such as fileList becomes a JSON array, with TransferFile items
                // encoded by toUdpTransferJson and other items put as they are; a non-list value
                // is put directly.
                if (value instanceof List) {
                    JSONArray array = new JSONArray();
                    for (Object item : (List<?>) value) {
                        if (item instanceof TransferFile) {
                            array.put(((TransferFile) item).toUdpTransferJson());
                        } else {
                            array.put(item);
                        }
                    }
                    value = array;
                }
                extrasJson.put(entry.getKey(), value);
            }
            json.put("extras", extrasJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
