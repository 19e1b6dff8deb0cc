package com.my.file.free.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.my.file.free.function.webshare.util.NetworkUtil;

/**
 * NetworkUtil's Wi-Fi checks, with the connection check and the IPv4 text.
 */
public class NetworkUtils extends NetworkUtil {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** An address as WifiInfo.getIpAddress gives it (lowest byte first), e.g. "192.168.1.5". */
    public static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
