/*
 * Reports whether the active network is a connected Wi-Fi link and, if it is, classifies its
 * security by matching the current connection against the saved Wi-Fi configurations. Both methods
 * get their system managers from AppComponents.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiStateHelper {

    private static WifiStateHelper instance;

    /**
     * Synchronized, so concurrent first calls share one instance.
     */
    public synchronized static WifiStateHelper getInstance() {
        if (instance == null) {
            instance = new WifiStateHelper();
        }
        return instance;
    }

    // 1: open, 2: WEP, 3: WPA-PSK, 4: WPA-EAP / IEEE 802.1X, 9: wifi not connected
    public int getWifiSecurityType() {
        if (isWifiConnected()) {
            WifiManager wifiManager = AppComponents.getInstance().getNetworkServices().getWifiManager();
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            List<WifiConfiguration> wifiConfigs = wifiManager.getConfiguredNetworks();
            // If either the connection info or the saved list is null, the method falls through to
            // 9 even though Wi-Fi is connected.
            if (wifiInfo != null && wifiConfigs != null) {
                for (WifiConfiguration wifiConfig : wifiConfigs) {
                    String ssid = wifiConfig.SSID;
                    if (ssid == null) continue;
                    // Quotes are stripped from both names, so a saved SSID written with quotes
                    // around Home matches Home; the network id must match as well.
                    String configSSID = ssid.replace("\"", "");
                    String infoSSID = wifiInfo.getSSID();
                    if (infoSSID == null) continue;
                    infoSSID = infoSSID.replace("\"", "");
                    if (!infoSSID.equals(configSSID)) continue;
                    if (wifiInfo.getNetworkId() != wifiConfig.networkId) continue;
                    // The first matching config decides, and its key management is checked in this
                    // order: WPA-PSK, then EAP or 802.1X, then a set first WEP key.
                    if (wifiConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
                        return 3;
                    } else if (wifiConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                            || wifiConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
                        return 4;
                    } else if (wifiConfig.wepKeys[0] != null) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
                // Wi-Fi is connected but no saved config matched, so the network is reported as
                // open.
                return 1;
            }
        }
        return 9;
    }

    public boolean isWifiConnected() {
        ConnectivityManager connectivityManager =
                AppComponents.getInstance().getNetworkServices().getConnectivityManager();
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // An active mobile network counts as not connected even if Wi-Fi is also up, and so does a
        // Wi-Fi link that is still connecting.
        return networkInfo != null
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                && networkInfo.getState() == NetworkInfo.State.CONNECTED;
    }
}
