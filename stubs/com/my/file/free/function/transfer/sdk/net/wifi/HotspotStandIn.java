package com.my.file.free.function.transfer.sdk.net.wifi;

import android.net.wifi.WifiConfiguration;

/**
 * Stand-in for the device's Wi-Fi hotspot (the hidden WifiManager methods setWifiApEnabled,
 * getWifiApState, getWifiApConfiguration and is5GHzBandSupported). WifiHotspotManager2 reaches
 * these methods by reflection; where the platform (or Robolectric) has no such methods it calls
 * this object instead. It opens no access point: it keeps the requested state and configuration
 * so that the transfer code reaches its "ready" state. The peers then meet over the addresses
 * that TransferPrefs names (see key_local_address / key_broadcast_address).
 */
public class HotspotStandIn {

    /**
     * The platform's WIFI_AP_STATE_DISABLED and WIFI_AP_STATE_ENABLED values.
     */
    private static final int STATE_DISABLED = 11;
    private static final int STATE_ENABLED = 13;

    private static final HotspotStandIn instance = new HotspotStandIn();

    private volatile int state = STATE_DISABLED;
    private volatile WifiConfiguration config;

    public static HotspotStandIn getInstance() {
        return instance;
    }

    public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
        this.config = config;
        this.state = enabled ? STATE_ENABLED : STATE_DISABLED;
        return true;
    }

    public int getWifiApState() {
        return state;
    }

    public WifiConfiguration getWifiApConfiguration() {
        return config;
    }

    public boolean is5GHzBandSupported() {
        return false;
    }
}
