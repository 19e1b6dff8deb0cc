/*
 * Drives the device's Wi-Fi access point through reflection on hidden hotspot methods, and encodes
 * and decodes SSIDs that carry a user name and head index. A lazily built singleton picks, once,
 * the object those methods are called on: the WifiManager when it exposes setWifiApEnabled,
 * otherwise HotspotStandIn. Reflective AP calls turn failures into false, null or a FAILED state.
 * startHotspot builds an open configuration named by buildSsid, stops a running AP and, when
 * forced, starts it again; on builds whose WifiConfiguration has mWifiApProfile, syncApProfile
 * copies name and key into that profile first. parseSsidParts reverses buildSsid, and isGoSsid and
 * isGoApActive spot networks by the "GT_" marker.
 */
package com.my.file.free.function.transfer.sdk.net.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Base64;

import com.my.file.free.TheApplication;
import com.my.file.free.util.NetworkUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import unnamed.MacAddressUtils;
import unnamed.TransferPrefs;
import unnamed.TransferSession;

public class WifiHotspotManager2 {

    public final WifiManager wifiManager;
    public final WifiManager.MulticastLock multicastLock;
    private boolean wifiWasEnabled = true;
    /**
     * Tri-state cache for is5GHzSupported: -1 not yet asked, 1 supported, 0 unsupported or the
     * query failed.
     */
    private int fiveGHzCache = -1;
    /**
     * The object that holds the hidden hotspot methods: the WifiManager itself, or the hotspot
     * stand-in where the platform has none.
     */
    private final Object apTarget;

    private static WifiHotspotManager2 instance;

    private WifiHotspotManager2() {
        Context ctx = TheApplication.getAppContext();
        wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiWasEnabled = wifiManager.isWifiEnabled();
        multicastLock = wifiManager.createMulticastLock(ctx.getPackageName());
        // Decided once per process: getMethod sees only public methods, so a setWifiApEnabled this
        // WifiManager does not expose publicly sends all AP calls to HotspotStandIn instead.
        apTarget = hasMethod(wifiManager, "setWifiApEnabled", WifiConfiguration.class, boolean.class)
                ? wifiManager : HotspotStandIn.getInstance();
    }

    /**
     * True when the runtime class of target has a public method, declared or inherited, with this
     * exact name and parameter types; a SecurityException is not caught.
     */
    private static boolean hasMethod(Object target, String name, Class<?>... types) {
        try {
            target.getClass().getMethod(name, types);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one instance, which reads the
     * application context and the Wi-Fi state at that moment.
     */
    public static synchronized WifiHotspotManager2 getInstance() {
        if (instance == null) {
            instance = new WifiHotspotManager2();
        }
        return instance;
    }

    /**
     * Invokes setWifiApEnabled on apTarget and returns its Boolean result; any exception,
     * including a missing method or a null result, yields false.
     */
    public boolean setApEnabled(WifiConfiguration config, boolean enable) {
        boolean success = false;
        try {
            if (enable) {
                // Station Wi-Fi is switched off before enabling the AP; disabling the AP leaves it
                // as it is.
                wifiManager.setWifiEnabled(false);
            }
            // On builds with mWifiApProfile the AP takes its settings from that profile, so
            // config's SSID and key are copied into it before the call.
            if (hasWifiApProfile()) {
                syncApProfile(config);
            }
            Method method = apTarget.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            success = ((Boolean) method.invoke(apTarget, config, enable)).booleanValue();
        } catch (Exception e) {

        }
        return success;
    }

    public WifiApState getWifiApState() {
        WifiApState wifiApState;
        try {
            Method method = apTarget.getClass().getMethod("getWifiApState");
            int tmp = ((Integer) method.invoke(apTarget)).intValue();
            WifiApState[] values = WifiApState.class.getEnumConstants();
            // The value modulo 5 is the constant index, so 13 gives index 3; a negative value or
            // an index past the enum's end throws and ends in FAILED.
            wifiApState = values[tmp % 5];
        } catch (Exception e) {
            wifiApState = WifiApState.WIFI_AP_STATE_FAILED;
        }
        return wifiApState;
    }

    /**
     * True when this device's AP is enabled or, failing that, when the SSID of the connected Wi-Fi
     * network contains "GT_", so a client joined to such a network also counts.
     */
    public boolean isGoApActive() {
        boolean active = getWifiApState() == WifiApState.WIFI_AP_STATE_ENABLED;
        if (!active) {
            String ssid = NetworkUtils.getWifiInfo(TheApplication.getAppContext()).getSSID();
            if (!TextUtils.isEmpty(ssid) && ssid.contains("GT_")) {
                active = true;
            }
        }
        return active;
    }

    public boolean isApEnabled() {
        return isGoApActive();
    }

    /**
     * True when this device itself runs the access point.
     */
    public boolean isApHost() {
        return getWifiApState() == WifiApState.WIFI_AP_STATE_ENABLED;
    }

    public boolean isUltraSpeedSupported() {
        return is5GHzSupported();
    }

    /**
     * True only when isGoApActive holds and the MAC reported for the current Wi-Fi connection
     * equals the MAC read for interface wlan0, ignoring case; an empty Wi-Fi MAC gives false.
     */
    public boolean isGoWlan0Active() {
        boolean active = false;
        if (WifiHotspotManager2.getInstance().isGoApActive()) {
            String wlan0 = MacAddressUtils.getMacAddress("wlan0");
            String wifiMac = NetworkUtils.getWifiInfo(TheApplication.getAppContext()).getMacAddress();
            if (!TextUtils.isEmpty(wifiMac) && wifiMac.equalsIgnoreCase(wlan0)) {
                active = true;
            }
        }
        return active;
    }

    /**
     * Returns what the hidden getWifiApConfiguration gives, or null when the call fails.
     */
    public WifiConfiguration getWifiApConfig() {
        WifiConfiguration config = null;
        try {
            Method method = apTarget.getClass().getMethod("getWifiApConfiguration");
            config = (WifiConfiguration) method.invoke(apTarget);
        } catch (Exception e) {
        }
        return config;
    }

    public boolean hasWifiApProfile() {
        boolean exist = false;
        try {
            // getDeclaredField throws rather than returning null, so the catch is the false path.
            if (WifiConfiguration.class.getDeclaredField("mWifiApProfile") != null) {
                exist = true;
            }
        } catch (NoSuchFieldException e) {
        }
        return exist;
    }

    /**
     * Reads the AP name from the SSID field of mWifiApProfile when that field exists, else from
     * config.SSID; returns "" when there is no config, no profile object, a null profile SSID or a
     * reflection error.
     */
    public String getApSsid() {
        String ssid = "";
        WifiConfiguration config = getInstance().getWifiApConfig();
        if (config != null) {
            if (hasWifiApProfile()) {
                try {
                    Field field = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
                    field.setAccessible(true);
                    Object wifiApProfile = field.get(config);
                    field.setAccessible(false);
                    if (wifiApProfile != null) {
                        field = wifiApProfile.getClass().getDeclaredField("SSID");
                        ssid = (String) field.get(wifiApProfile);
                        if (ssid == null) {
                            ssid = "";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ssid = config.SSID;
            }
        }
        return ssid;
    }

    /**
     * Writes config's SSID and preSharedKey into the mWifiApProfile object and sets secureType to
     * "open" for an empty key, "wpa2-psk" otherwise; a null profile changes nothing and reflection
     * errors are only printed.
     */
    public void syncApProfile(WifiConfiguration config) {
        try {
            Field field = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
            field.setAccessible(true);
            Object wifiApProfile = field.get(config);
            field.setAccessible(false);
            if (wifiApProfile != null) {
                field = wifiApProfile.getClass().getDeclaredField("SSID");
                field.setAccessible(true);
                field.set(wifiApProfile, config.SSID);
                field.setAccessible(false);
                field = wifiApProfile.getClass().getDeclaredField("secureType");
                field.setAccessible(true);
                if (TextUtils.isEmpty(config.preSharedKey)) {
                    field.set(wifiApProfile, "open");
                } else {
                    field.set(wifiApProfile, "wpa2-psk");
                }
                field.setAccessible(false);
                field = wifiApProfile.getClass().getDeclaredField("key");
                field.setAccessible(true);
                field.set(wifiApProfile, config.preSharedKey);
                field.setAccessible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With force false and no active AP nothing is called and true is returned; with force false
     * and an active AP the result is that of the stop alone.
     */
    public boolean startHotspot(boolean force, boolean f5G) {
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        config.SSID = buildSsid();
        config.priority = 143;
        config.wepTxKeyIndex = 0;
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

        // apBand is a hidden field; where it is missing, the band setting is skipped without
        // notice.
        if (f5G) {
                try {
                    Field apBand = WifiConfiguration.class.getDeclaredField("apBand");
                    apBand.setAccessible(true);
                    apBand.set(config, (Integer) 1);//"int apBand" - 1为5Ghz，0为2.4Ghz
                } catch (Exception e) {
                }
        }

        if (force) {
            TransferSession.getInstance().initMacAddress();
        }

        boolean success = true;
        // isGoApActive can also be true for a client connection to a "GT_" network; the disable
        // call is still made then and its result gates the restart.
        if (isGoApActive()) {
            success = setApEnabled(config, false);
        }
        if (force && success) {
            success = setApEnabled(config, true);
        }
        return success;
    }

    public boolean startHotspot(boolean force) {
        return startHotspot(force, false);
    }

    /**
     * Joins user name, head index and network identifier as name_head!id, pads with spaces to
     * whole 3-byte groups, Base64-encodes and prepends session.namePrefix.
     */
    public static String buildSsid() {
        TransferSession session = TransferSession.getInstance();
        String unique = TransferPrefs.getNetworkIdentifier();
        String ssidBuilder = session.getUserName() +
                "_" + session.getHeadIndex() +
                "!" + unique;

        // Counts bytes in the platform default charset, not characters, so multi-byte names are
        // padded by their encoded size.
        int size = ssidBuilder.getBytes().length;
        int mod = size % 3;
        // Example: 8 bytes give mod 2 and n 1, one space is appended, and the 9 bytes encode to 12
        // characters; 9 bytes need no padding.
        int n = mod == 0 ? 0 : 3 - mod;

        // 补齐空格，使 Base64 结果不带填充符
        if (n != 0) {
            String supplement = "  ".substring("  ".length() - n);
            ssidBuilder += supplement;
        }

        String ssid = Base64.encodeToString(ssidBuilder.getBytes(), Base64.DEFAULT);
        ssid = session.namePrefix + ssid;
        // trim drops the line break that Base64.DEFAULT appends to its output.
        return ssid.trim();
    }

    /**
     * After a "_GO_" prefix the rest is one part; after session.namePrefix the remainder is
     * decoded, stripped of padding spaces and split into name and head index, so decoded
     * "Tom_2!abc" gives ["Tom", "2"]. ssid must not be null.
     */
    public static List<String> parseSsidParts(String ssid) {
        List<String> parts = new ArrayList<String>();

        if (ssid.startsWith("_GO_")) {
            parts.add(ssid.substring("_GO_".length()));
        } else {
            TransferSession session = TransferSession.getInstance();
            if (ssid.startsWith(session.namePrefix)) {
                String savedSSID = ssid.substring(session.namePrefix.length());
                if (!TextUtils.isEmpty(savedSSID)) {
                    byte[] byteArray = Base64.decode(savedSSID, Base64.DEFAULT);
                    String result = new String(byteArray).trim();

                    //格式: 用户名_头像号!uniqueID 或 用户名▐头像号▐UDID
                    if (result.contains("▐")) {
                        // Only the first two fields are kept; anything after a second "▐" is
                        // dropped.
                        String[] spPart = result.split("▐");
                        if (!TextUtils.isEmpty(spPart[0])) {
                            parts.add(spPart[0]);//name
                        }

                        if (spPart.length > 1) {
                            parts.add(spPart[1]);
                        }
                    } else {
                        String[] nameAndHeadID = result.split("_");
                        if (!TextUtils.isEmpty(nameAndHeadID[0])) {
                            parts.add(nameAndHeadID[0]);//name
                        }

                        if (nameAndHeadID.length > 1) {
                            // Only the text before "!" is kept, so the network identifier is never
                            // returned.
                            String headIndexAndUdid[] = nameAndHeadID[1].split("!");
                            if (!TextUtils.isEmpty(headIndexAndUdid[0])) {
                                parts.add(headIndexAndUdid[0]);//head index
                            }
                        }
                    }
                }
            }
        }

        // An unrecognised SSID, or one whose fields are all empty, yields one empty string, so
        // index 0 can always be read.
        if (parts.size() == 0) {
            parts.add("");// 设备名称
        }
        return parts;
    }

    public boolean isCurrentApGo() {
        // Checks the name this device's AP is configured with, not the network it is connected to.
        return isGoSsid(getApSsid());
    }

    public static boolean isGoSsid(String ssid) {
        TransferSession.getInstance();
        // A substring test, so "GT_" anywhere in the SSID matches; null or empty gives false.
        if (!TextUtils.isEmpty(ssid) && ssid.contains("GT_")) {
            return true;
        }
        return false;
    }

    /**
     * Asks apTarget once; a missing method or any error is cached as unsupported and never
     * retried.
     */
    public boolean is5GHzSupported() {
        boolean supported;
        if (fiveGHzCache != -1) {
            supported = fiveGHzCache == 1;
        } else {
            try {
                try {
                    Method method = apTarget.getClass().getMethod("is5GHzBandSupported");
                    method.invoke(apTarget);
                    fiveGHzCache = ((Boolean) method.invoke(apTarget)).booleanValue() ? 1 : 0;
                } catch (Exception e) {
                    fiveGHzCache = 0;
                }
            } finally {
            }
            supported = (fiveGHzCache == 1);
        }
        return supported;
    }

}
