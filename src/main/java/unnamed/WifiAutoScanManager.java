/*
 * Decides whether the background Wi-Fi scan service should run, and starts or stops it through the
 * application context. The switch is a stored three-state value: an explicit on or off wins, and
 * while it is unset the drawer config from ABConfigManager decides. Toggling and USB events write
 * an explicit on or off, after which the config no longer matters.
 */
package unnamed;

import android.content.Intent;

import com.my.file.free.TheApplication;
import com.my.file.free.function.wifiautoscan.service.WifiAutoScanService;
import com.my.file.free.util.Logger2;

/**
 * 后台wifi扫描的管理类
 */
public class WifiAutoScanManager {

    private WifiAutoScanManager() {

    }

    /**
     * The holder class is initialised on first use, which gives a single instance without locking.
     */
    public static WifiAutoScanManager getInstance() {
        return Holder.INSTANCE;
    }

    private static final class Holder {
        private static final WifiAutoScanManager INSTANCE = new WifiAutoScanManager();
    }

    /**
     * Inverts the effective state, so with the switch unset and the config on, the first call
     * turns scanning off and stores off.
     */
    public boolean toggleAutoScan() {
        boolean enable = !isAutoScanEnabled();
        if (enable) {
            Logger2.log("wifi", "开启wifi扫描开关");
            startScanService();
        } else {
            Logger2.log("wifi", "关闭wifi扫描开关");
            stopScanService();
        }
        PreferenceCache.getInstance(TheApplication.getContext()).putInt("key_auto_scan_wifi_enable",
                enable ? SwitchValues.on : SwitchValues.off);
        return enable;
    }

    private void stopScanService() {
        Intent intent = new Intent(TheApplication.getContext(), WifiAutoScanService.class);
        TheApplication.getContext().stopService(intent);
    }

    private void startScanService() {
        Intent intent = new Intent(TheApplication.getContext(), WifiAutoScanService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        TheApplication.getContext().startService(intent);
    }

    public boolean isAutoScanEnabled() {
        int value = PreferenceCache.getInstance(TheApplication.getContext()).getInt("key_auto_scan_wifi_enable", SwitchValues.unset);
        if (value == SwitchValues.unset) {
            DrawerConfig config = ABConfigManager.getInstance().getDrawerConfig();
            return config != null && config.isWifiScanSwitch();
        } else if (value == SwitchValues.off) {
            return false;
        } else if (value == SwitchValues.on) {
            return true;
        }
        // Any stored value other than the three known ones counts as off.
        return false;
    }

    public void resumeIfEnabled() {
        if (isAutoScanEnabled()) {
            startScanService();
        }
    }

    /**
     * Neither branch stops the service or writes off. When connected, it starts whenever the
     * config has the scan switch on; when disconnected, it starts only if key_usb_connected_local
     * was never written.
     */
    public void onUsbStateChanged(DrawerConfig config, boolean isConnected) {
        if (isConnected) {
            if (config != null && config.isWifiScanSwitch()) {
                startScanService();
                PreferenceCache.getInstance(TheApplication.getContext()).putInt("key_auto_scan_wifi_enable", SwitchValues.on);
            }
        } else {
            int value = PreferenceCache.getInstance(TheApplication.getContext()).getInt("key_usb_connected_local", SwitchValues.unset);
            if (value == SwitchValues.unset && config != null && config.isWifiScanSwitch()) {
                startScanService();
                PreferenceCache.getInstance(TheApplication.getContext()).putInt("key_auto_scan_wifi_enable", SwitchValues.on);
            }
        }
    }
}
