/*
 * Builds the JSON object carrying version 9 and pro_version 11 that describes this side's
 * protocol, returning null if a put fails.
 */
package com.my.file.free.function.transfer.sdk.net.ipmsg;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolVersion {

    /**
     *  赋予版本 协议和版本号
     */
    public static JSONObject toVersionJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("version", 9);
            jo.put("pro_version", 11);
        } catch (JSONException e) {
            e.printStackTrace();
            jo = null;
        }
        return jo;
    }
}
