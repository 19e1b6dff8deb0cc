/*
 * Lets callers get the Wi-Fi and connectivity system managers without holding a Context.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

public interface NetworkServices {
    WifiManager getWifiManager();
    ConnectivityManager getConnectivityManager();

}
