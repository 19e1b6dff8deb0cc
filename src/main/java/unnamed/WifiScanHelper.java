/*
 * Serves as the WifiScanView that AutoScanPresenter holds as model. It keeps a main Handler for
 * timed UI ticks and a lazily created single-thread executor for the check chain, and
 * dismissDialog and refreshView cancel those. It also stores a connect timestamp per BSSID and
 * compares it with the scan interval, reports connectivity, lock and ad state, and saves scan
 * results.
 */
package unnamed;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.cs.bd.ad.AdSdkApi;
import com.my.file.free.TheApplication;
import com.my.file.free.eventbus.ErrorEvent;
import com.my.file.free.eventbus.SwitchEvent;
import com.my.file.free.function.wifiautoscan.service.WifiAutoScanService;
import com.my.file.free.util.Logger2;
import com.my.file.free.util.NetworkUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WifiScanHelper implements WifiScanContract.WifiScanView {
    private WifiAutoScanPrefs prefs;
    private Handler handler;
    private ExecutorService executor;

    public WifiScanHelper() {
        prefs = WifiAutoScanPrefs.getInstance();
        // new Handler() binds to the constructing thread's Looper, so the helper must be built on
        // a thread that has one.
        handler = new Handler();
    }

    @Override
    public void showToast(String bssid) {
        // Stores the current time under the BSSID; matchesSsid reads it back through
        // getConnectTime.
        prefs.putLong(bssid, System.currentTimeMillis());
    }

    public long getConnectTime(String bssid) {
        // Returns 0 for a BSSID that was never stored.
        return prefs.getLong(bssid, 0L);
    }

    @Override
    public void postDelayed(Runnable runnable, long delayMillis) {
        // A null runnable is ignored, and a zero delay posts without delay.
        if (handler == null || runnable == null) {
            return;
        }

        if (delayMillis == 0) {
            handler.post(runnable);
        } else {
            handler.postDelayed(runnable, delayMillis);
        }
    }

    @Override
    public void dismissDialog() {
        if (handler != null) {
            // The null token removes every pending callback on this handler, including all
            // remaining scheduleSteps ticks.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void postToUi(Runnable runnable) {
        // Created on first use and again after refreshView has cleared it.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }

        executor.execute(runnable);
    }

    @Override
    public void refreshView() {
        if (executor != null) {
            // shutdownNow interrupts the running task, which is what continueDetect's interruption
            // check sees.
            executor.shutdownNow();
            executor = null;
        }
    }

    @Override
    public boolean isLocationEnabled() {
        // Always true, so step 4 always passes.
        return true;
    }

    @Override
    public boolean isConnected() {
        return NetworkUtils.isNetworkConnected(TheApplication.getAppContext());
    }

    @Override
    public boolean hasPermission() {
        // Always true, so step 6 always passes.
        return true;
    }

    @Override
    public int getSecurityType() {
        return WifiStateHelper.getInstance().getWifiSecurityType();
    }

    @Override
    public WifiInfo getWifiInfo() {
        WifiManager wifiManager = AppComponents.getInstance().getNetworkServices().getWifiManager();
        // Returns null when no WifiManager is available.
        return (wifiManager != null) ? wifiManager.getConnectionInfo() : null;
    }

    @Override
    public void showDetailedMessage(int status, String bssid, String ssid, int eventType, boolean[]
            result) {
        // Status 0 saves nothing. Event type 8 goes to saveWifiInfo without a timestamp; any other
        // type goes to saveWifiScan with a timestamp and the type as version. The step flags are
        // stored only when exactly three are given, and an ErrorEvent is always posted.
        if (status != 0 && eventType != 8) {
            ScanRecord scanRecord = new ScanRecord();
            scanRecord.timestamp = System.currentTimeMillis();
            scanRecord.summary = bssid;
            scanRecord.status = status;
            scanRecord.version = eventType;
            scanRecord.title = ssid;
            AppComponents.getInstance().getDataManager().saveWifiScan(scanRecord);

            CheckResultStore store = new CheckResultStore(TheApplication.getAppContext());
            if (result != null && result.length == 3) {
                store.saveResult(bssid, result[0], result[1], result[2]);
            }

            TheApplication.getEventBus().post(new SwitchEvent(true));
        }

        if (status != 0 && eventType == 8) {
            ScanRecord scanRecord = new ScanRecord();
            scanRecord.summary = bssid;
            scanRecord.status = status;
            scanRecord.title = ssid;
            AppComponents.getInstance().getDataManager().saveWifiInfo(scanRecord);

            CheckResultStore store = new CheckResultStore(TheApplication.getAppContext());
            if (result != null && result.length == 3) {
                store.saveResult(bssid, result[0], result[1], result[2]);
            }

            TheApplication.getEventBus().post(new SwitchEvent(true));
        }

        TheApplication.getEventBus().post(new ErrorEvent());
    }

    @Override
    public void showMessage(int status, String bssid, String ssid) {
        // Saves a timestamped record only for a non-zero status; the ErrorEvent is posted in every
        // case.
        if (status != 0) {
            ScanRecord scanRecord = new ScanRecord();
            scanRecord.status = status;
            scanRecord.summary = bssid;
            scanRecord.title = ssid;
            scanRecord.timestamp = System.currentTimeMillis();
            AppComponents.getInstance().getDataManager().saveWifiInfo(scanRecord);
        }
        TheApplication.getEventBus().post(new ErrorEvent());
    }

    @Override
    public boolean isScanning() {
        return WifiStateHelper.getInstance().isWifiConnected();
    }

    @Override
    public boolean isAutoScanOn() {
        return WifiAutoScanManager.getInstance().isAutoScanEnabled();
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Persists the switch and then starts or stops the auto-scan service to match.
        PreferenceCache.getInstance(TheApplication.getAppContext()).putInt(
                "key_auto_scan_wifi_enable", (isLoading) ? SwitchValues.on : SwitchValues.off);

        Intent wifiScanIntent = new Intent(TheApplication.getAppContext(), WifiAutoScanService.class);
        if (isLoading) {
            TheApplication.getAppContext().startService(wifiScanIntent);
        } else {
            TheApplication.getAppContext().stopService(wifiScanIntent);
        }
    }

    @Override
    public boolean canShowDialog() {
        KeyguardManager keyguardManager = (KeyguardManager) TheApplication.getAppContext()
                .getSystemService(Context.KEYGUARD_SERVICE);
        // True while the keyguard restricts input.
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    @Override
    public boolean matchesSsid(String bssid) {
        // Returns false when no drawer config exists; otherwise the config judges the stored time,
        // or 0 for an unknown BSSID.
        long connectTime = getConnectTime(bssid);
        DrawerConfig config = ABConfigManager.getInstance().getDrawerConfig();
        return (config != null) && config.isWifiScanIntervalElapsed(connectTime);
    }

    @Override
    public boolean hasNetwork() {
        // True only when ads are available and the ad SDK does not report no-ad.
        boolean result = false;
        if (!AdConfigManager.getInstance().isAdAvailable()) {
            Logger2.debug("buy_user_ad_block", "WiFi自动扫广告已屏蔽");
        } else {

            if (AdSdkApi.isNoad(TheApplication.getAppContext())) {
                Logger2.debug("Ad_SDK_noad", "WiFi自动扫广告已屏蔽");
            } else {
                result = true;
            }
        }

        return result;
    }

    @Override
    public boolean isPaused() {
        // Returns the same ad availability that hasNetwork checks first.
        return AdConfigManager.getInstance().isAdAvailable();
    }
}
