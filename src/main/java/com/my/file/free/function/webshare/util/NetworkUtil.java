/*
 * Queries the device's connectivity: whether Wi-Fi is connected, the current Wi-Fi connection
 * info, and whether mobile data is usable.
 */
package com.my.file.free.function.webshare.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class NetworkUtil {
	public static enum NetWorkType {
		none, CELL_2G, CELL_3G, CELL_4G, WIFI
	};
	
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return networkInfo.getState() == NetworkInfo.State.CONNECTED;
	}

	public static WifiInfo getWifiInfo(Context context) {
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo;
	} 

	public static boolean isMobileDataOn(Context context) {
		boolean bReturl = false;
		try {
			ConnectivityManager cm;
			cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			Class<?> cmClass = ConnectivityManager.class;
			// getMobileDataEnabled is not part of the public ConnectivityManager API, so it is
			// looked up by reflection; any failure there makes this method report false.
			Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
			boolean isOpen = (Boolean) method.invoke(cm);
			// Mobile data counts as on only if the switch is on and the SIM state is READY, so the
			// switch on without a SIM still gives false.
			if (isOpen && isSimReady(context)) {
				bReturl = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bReturl;
	}

	public static boolean isSimReady(Context ctx) {
		boolean bReturl = false;
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
			bReturl = true;
		}
		return bReturl;
	}
}
