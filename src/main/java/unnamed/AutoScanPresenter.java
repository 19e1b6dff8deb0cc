/*
 * Runs an automatic Wi-Fi check when a new connection arrives and shows an ad with the result.
 * onWifiInfoChanged or onUserAction2 decides when to start, and tryAutoShowAd starts it.
 * onScanStart then runs three things side by side: a NetworkCheckTask, the check chain
 * (continueDetect, nextStep, dispatchStep) on model's postToUi queue, and the timed UI steps that
 * scheduleSteps posts through model.postDelayed. The chain writes volatile flags and errorCode
 * that the timed runnables read later, so each check must finish before its UI tick. onDisconnect,
 * reportWifiFailure and reportUnvalidWifi cancel pending ticks through model.dismissDialog and
 * record a result.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import com.cs.bd.ad.bean.AdModuleInfoBean;
import com.cs.bd.ad.params.AdSet;
import com.cs.bd.ad.sdk.MoPubAdConfig;
import com.cs.bd.ad.sdk.MoPubNativeConfig;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.eventbus.MainThreadSubscriber;
import com.my.file.free.util.Logger2;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 自动扫描wifi ui操作
 */
public class AutoScanPresenter implements NetworkCheckTask.ResultCallback, WifiScanContract.WifiScanPresenter {
    /**
     * Typed as WifiScanModel; receives the list, item and ad-record calls. Most paths null-check
     * it first.
     */
    private WifiScanContract.WifiScanModel view;
    /**
     * Typed as WifiScanView and implemented by WifiScanHelper. Provides scheduling, stored
     * timestamps, connectivity checks and saving of results.
     */
    private WifiScanContract.WifiScanView model;
    /**
     * Holds the result of view.isBusy() from tryAutoShowAd, and only onRetry clears it. While it
     * is true, tryAutoShowAd will not start again. Disconnect, screen-off and destroy only do
     * their teardown when it is true.
     */
    private boolean isDetecting = false;
    /**
     * Current chain step, from 0 to 8. It is volatile because continueDetect writes it on the
     * postToUi thread while onDisconnect and handleDisconnect read it on the main thread.
     */
    private volatile int detectStep;
    /**
     * 是否开启自动扫描
     */
    private boolean isAutoScanEnabled = true;

    private final String TAG = "AutoScanPresenter";

    /**
     * 初始值true,第一次不连续检测
     */
    private boolean isFirstWifiEvent = true;
    /**
     * 用于保存当前的网络信息
     */
    private WifiInfo currentWifi;

    /**
     * These flags are static, so every presenter instance shares them. tryAutoShowAd refuses to
     * start while isAdShowing or isAdLoading is true.
     */
    public static boolean isAdShowing = false;
    public static boolean isAdLoading = false;
    public static boolean isScanDisabled = false;

    /**
     * Reset at scan start and set true once adEventSubscriber has built an ad slot. shouldShowTip
     * returns it.
     */
    private boolean isAdReady;
    // 是否执行过断网处理
    private boolean isDisconnectHandled = false;

    /**
     * Written by onResult and read by the scheduleSteps runnables. Value 2 fails the portal tick,
     * and 2 or 3 fails the speed tick. A value of 0 at scheduling time picks the longer 3000 ms
     * wait.
     */
    private volatile int portalCheckResult = 0;
    /**
     * Running offset from scan start that scheduleSteps adds each interval to.
     */
    private long delayMillis = 0;
    /**
     * Set in onScanStart. onDisconnect uses it to hold disconnect handling until 5 s after the
     * start.
     */
    private long startTimeMillis = 0;
    /**
     * Step-1 result from model.isScanning(). isPortalResultOk and isSpeedTestPassed are set by UI
     * ticks. The recorded status is 11 when all three are true and 10 otherwise.
     */
    private volatile boolean isPortalDetected = false;
    private volatile boolean isPortalResultOk = false;
    private boolean isSpeedTestPassed = false;
    /**
     * Set by checkStep7Result. The final UI tick reads it to choose between the success path and
     * reportUnvalidWifi.
     */
    private volatile boolean isResultEffective = false;
    /**
     * Together with isDnsChecked and isNetworkChecked, this holds the results of steps 4, 5 and 6.
     * All three are passed in that order as the boolean[3] given to showDetailedMessage.
     */
    private volatile boolean isSecurityChecked = false;
    private volatile boolean isDnsChecked = false;
    private volatile boolean isNetworkChecked = false;

    /**
     * 获取到的广告对象
     */
    private AdSlot pendingAd;

    /**
     * 当前屏幕是否是亮屏
     */
    private boolean isScreenOn;

    /**
     * True when the keyguard was not restricting input at the last qualifying event, or after
     * onUserAction2. It is cleared when the screen goes off.
     */
    private boolean isWifiConnected;

    /**
     * Reads the screen state once from PowerManager; onWifiStateChanged keeps it current after
     * that.
     */
    public AutoScanPresenter(WifiScanContract.WifiScanModel view, WifiScanContract.WifiScanView model) {
        this.view = view;
        this.model = model;
        initScreenState();
    }

    /**
     * Copied from currentWifi in onDisconnect, so a delayed handleDisconnect still has a name if
     * currentWifi is replaced meanwhile.
     */
    private String lastSsid;
    private String lastBssid;

    /**
     * 监听wifi的状态,回调wifi的实体类
     *
     * @param wifiInfo wifi回调实体类
     */
    @Override
    public void onWifiInfoChanged(WifiInfo wifiInfo) {
        // The first non-null event is swallowed without storing currentWifi, so the second event
        // sees currentWifi null and keeps flag 1. After that, flag is 1 only when both BSSIDs are
        // non-null and differ; a same or null BSSID gives 0. A flagged event must also pass
        // model.matchesSsid, which in WifiScanHelper requires the scan interval to have elapsed
        // since that BSSID's stored time.
        if (model != null && wifiInfo != null) {
            int flag = 1;//用于表示是否跟上次的wifi连接一致
            if (isFirstWifiEvent) {
                isFirstWifiEvent = false;
                return;
            } else if (currentWifi != null) {
                if (wifiInfo.getBSSID() != null && currentWifi.getBSSID() != null && !wifiInfo.getBSSID().equals(currentWifi.getBSSID())) {
                    //不是第一次连接wifi,并且wifi信息发生变化
                    flag = 1;
                } else {
                    flag = 0;
                }
            }
            currentWifi = wifiInfo;
            if (flag == 1 && model.matchesSsid(wifiInfo.getBSSID())) {
                if (isScreenOn) {
                    // In WifiScanHelper, canShowDialog reports keyguard restricted input. The
                    // check starts right away only when the device is not locked.
                    isWifiConnected = !model.canShowDialog() ? true : false;
                    if (isWifiConnected) {
                        tryAutoShowAd();
                    } else {
                        if (currentWifi != null && flag != 1) {
                            return;
                        }
                        // A locked device defers the start. onUserAction2 picks it up later
                        // through isWaitingReconnect.
                        isWaitingReconnect = true;
                    }
                } else {
                    if (currentWifi != null && flag != 1) {
                        return;
                    }
                    isWaitingReconnect = true;
                }
            }
        }
    }

    /**
     * Set when a qualifying Wi-Fi event arrives while the screen is off or locked. onUserAction2
     * starts the check only if this is set, and turning the screen off clears it.
     */
    private boolean isWaitingReconnect = false;

    private void ignoreSsid(String ssid) {

    }

    /**
     * Starts only when model.getWifiInfo() reports the same BSSID as currentWifi, no check is
     * running, and no ad is loading or showing. On success it resets the per-scan flags.
     * model.showToast then stores the BSSID's connect time, which matchesSsid compares against
     * later.
     */
    private void tryAutoShowAd() {
        WifiInfo wifiConfig = model.getWifiInfo();
        if (currentWifi != null && currentWifi.getBSSID() != null && wifiConfig != null && wifiConfig.getBSSID() != null && wifiConfig.getBSSID().equals(currentWifi.getBSSID()) && view != null && !isDetecting && !isAdLoading && !isAdShowing) {
            //两次连接的wifi是同一个加载数据
            boolean isSuccess = view.isBusy();
            isDetecting = isSuccess;
            if (isSuccess) {
                StatisticsReporter.reportStatisticsFields(new String[]{"t000_AD_wifi"});
                isDisconnectHandled = false;
                isAdReady = false;
                isScanFinished = false;
                // WifiInfo.getSSID wraps UTF-8 names in double quotes; stripping them turns
                // "\"Home\"" into "Home" before the name is shown or matched.
                view.addItem(currentWifi.getSSID().replace("\"", ""));
                view.clearItems();
                model.showToast(currentWifi.getBSSID());
            }
        }

    }

    /**
     * True once a disconnect or a failed check has been handled; tryAutoShowAd resets it.
     */
    @Override
    public boolean shouldAutoScan() {
        return isDisconnectHandled;
    }

    @Override
    public void onWifiStateChanged(boolean isConnected) {
        // The argument is stored as the screen state. When it is false, the pending start is
        // dropped, and any running check is torn down: refreshView stops the chain executor and
        // dismissDialog drops the posted UI ticks.
        this.isScreenOn = isConnected;
        if (!isScreenOn) {
            isWifiConnected = false;
            isWaitingReconnect = false;

            if (isDetecting && view != null && model != null) {
                model.refreshView();
                model.dismissDialog();
                view.dismiss();
                view.isEmpty();
            }
        }
    }

    @Override
    public void onUserAction2() {
        isWifiConnected = true;
        // True when there is no stored Wi-Fi yet or the interval for its BSSID has elapsed.
        boolean sameConnect = (currentWifi == null || model.matchesSsid(currentWifi.getBSSID()));
        if (isWaitingReconnect && sameConnect) {
            tryAutoShowAd();
        }
    }

    @Override
    public boolean shouldShowTip() {
        return isAdReady;
    }

    @Override
    public void onRetry() {
        // Clearing isDetecting is what allows tryAutoShowAd to start a new check.
        isDetecting = false;
    }

    @Override
    public void onConnect() {
        // Toggles the switch and pushes the new value to both sides. In WifiScanHelper, setLoading
        // stores it and starts or stops the auto-scan service.
        isAutoScanEnabled = !isAutoScanEnabled;
        if (view != null) {
            view.setFlag(isAutoScanEnabled);
        }

        if (model != null) {
            model.setLoading(isAutoScanEnabled);
        }
    }

    /**
     * Set by the last UI tick and cleared by tryAutoShowAd. While it is true, onDisconnect does
     * nothing.
     */
    private boolean isScanFinished;
    //断网
    @Override
    public void onDisconnect() {
        // Handles loss of connection during a running check. It records a result that depends on
        // how far the chain got, cancels the chain and ticks, then runs handleDisconnect.
        if (isScanFinished) return;
        Logger2.info(TAG, "断网处理");
        if (currentWifi != null) {
            lastBssid = currentWifi.getBSSID();
            lastSsid = currentWifi.getSSID();
        }
        if (isDetecting) {
            // Step 0 records nothing. Steps 1–3 send status 0, which WifiScanHelper saves nothing
            // for. Steps 4 and 5 send 10 or 11 with event type 8, which goes to saveWifiInfo. Step
            // 6 uses type 7, and step 7 uses model.getSecurityType().
            switch (detectStep) {
                case 0:
                    break;
                case 1:
                case 2:
                case 3:
                    if (!TextUtils.isEmpty(lastSsid) && !TextUtils.isEmpty(lastBssid))
                        model.showDetailedMessage(0, lastBssid, lastSsid, 8, new boolean[]{isSecurityChecked, isDnsChecked, isNetworkChecked});
                    break;
                case 4:
                case 5:
                    if (!TextUtils.isEmpty(lastSsid) && !TextUtils.isEmpty(lastBssid)) {
                        Logger2.debug("dealWifiUnvalibe1", "----" + String.valueOf(isPortalDetected && isPortalResultOk && isSpeedTestPassed));
                        model.showDetailedMessage((isPortalDetected && isPortalResultOk && isSpeedTestPassed) ? 11 : 10, lastBssid, lastSsid, 8, new boolean[]{isSecurityChecked, isDnsChecked, isNetworkChecked});
                    }

                    break;
                case 6:
                    if (!TextUtils.isEmpty(lastSsid) && !TextUtils.isEmpty(lastBssid)) {
                        Logger2.debug("dealWifiUnvalibe2", "----" + String.valueOf(isPortalDetected && isPortalResultOk && isSpeedTestPassed));
                        model.showDetailedMessage((isPortalDetected && isPortalResultOk && isSpeedTestPassed) ? 11 : 10, lastBssid, lastSsid, 7, new boolean[]{isSecurityChecked, isDnsChecked, isNetworkChecked});
                    }


                    break;
                case 7:
                    if (!TextUtils.isEmpty(lastSsid) && !TextUtils.isEmpty(lastBssid)) {
                        int securityType = 0;
                        Logger2.debug("dealWifiUnvalibe3", "----" + String.valueOf(isPortalDetected && isPortalResultOk && isSpeedTestPassed));
                        securityType = model.getSecurityType();
                        model.showDetailedMessage((isPortalDetected && isPortalResultOk && isSpeedTestPassed) ? 11 : 10, lastBssid, lastSsid, securityType, new boolean[]{isSecurityChecked, isDnsChecked, isNetworkChecked});
                    }
                    break;
            }

            // This must run before the postDelayed below. In WifiScanHelper, dismissDialog removes
            // every pending handler callback, so running it afterwards would also remove the
            // delayed handleDisconnect.
            model.refreshView();
            model.dismissDialog();
            Logger2.info(TAG, "暂停任务");
            // 扫描开始不足5秒时,等满5秒再处理
            if (System.currentTimeMillis() - startTimeMillis >= 5000L) {
                handleDisconnect(lastSsid);
            } else {
                model.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleDisconnect(lastSsid);
                    }
                }, 5000L - (System.currentTimeMillis() - startTimeMillis));
            }

        }
    }

    /**
     * Marks the disconnect as handled and registers the ad subscribers. A disconnect at step 6
     * updates the list entry for the SSID, while any other step removes it.
     */
    private void handleDisconnect(String connectedSsid) {
        isDisconnectHandled = true;
        registerEventBuses();
        view.refresh();
        if (connectedSsid != null) {
            if (detectStep == 6) {
                view.updateItem(connectedSsid.replace("\"", ""));
            } else {
                view.removeItem(connectedSsid.replace("\"", ""));
            }
        }
        view.dismiss();
    }

    /**
     * Step 1 runs whenever model is present; the later runStepN methods also require detectStep to
     * still equal N.
     */
    private void runStep1() {
        if (model != null) {
            checkStep1Result();
        }
    }

    /**
     * Steps 2 and 3 have no check of their own and just advance the chain.
     */
    private void runStep2() {
        if (detectStep == 2) continueStep2();
    }

    private void runStep3() {
        if (detectStep == 3 && model != null) {
            continueStep3();
        }
    }

    /**
     * The step re-check makes a stale call with an advanced or reset detectStep do nothing.
     */
    private void runStep4() {
        if (detectStep == 4 && model != null) {
            checkStep4Result();
        }
    }

    private void runStep5() {
        if (detectStep == 5 && model != null) {
            checkStep5Result();
        }
    }

    private void runStep6() {
        if (detectStep == 6 && model != null) {
            checkStep6Result();
        }
    }

    private void runStep7() {
        if (detectStep == 7 && model != null) {
            checkStep7Result();
        }
    }

    /**
     * Uses model.isScanning(), which WifiScanHelper answers with the Wi-Fi connected state. On
     * failure the chain stops with detectStep left at 1.
     */
    private void checkStep1Result() {
        if (view != null && model != null) {
            isPortalDetected = model.isScanning();
            if (isPortalDetected) continueDetect();
        }
    }

    /**
     * Called from a failing UI tick. dismissDialog drops every later tick, so the timeline stops
     * here, and status 10 is recorded through showMessage.
     */
    private void reportWifiFailure() {
        model.dismissDialog();
        isDisconnectHandled = true;
        if (currentWifi != null) {
            model.showMessage(10, currentWifi.getBSSID(), currentWifi.getSSID());

            String ssid = currentWifi.getSSID();
            view.findItem(ssid.replace("\"", ""));
        }
        view.dismiss();
    }

    private void continueStep2() {
        if (view != null && model != null) continueDetect();
    }

    private void continueStep3() {
        if (view != null && model != null) continueDetect();
    }

    /**
     * Steps 4–6 advance only when their check passes; otherwise the chain stops at that step.
     */
    private void checkStep4Result() {
        if (view != null && model != null) {
            isSecurityChecked = model.isLocationEnabled();
            if (isSecurityChecked) continueDetect();
        }
    }

    private void checkStep5Result() {
        if (view != null && model != null) {
            isDnsChecked = model.isConnected();
            if (isDnsChecked) continueDetect();
        }
    }

    private void checkStep6Result() {
        if (view != null && model != null) {
            isNetworkChecked = model.hasPermission();
            if (isNetworkChecked) continueDetect();
        }
    }

    /**
     * Steps 4 and 5 record nothing here. Step 6 records with event type 7, and step 7 uses the
     * Wi-Fi security type as the event type.
     */
    private void reportUnvalidWifi() {
        model.dismissDialog();
        isDisconnectHandled = true;
        if (currentWifi != null) {
            switch (detectStep) {
                case 4:
                    break;
                case 5:
                    break;
                case 6:
                    Logger2.debug("dealWifiUnvalibe4", "----" + String.valueOf(isPortalDetected && isPortalResultOk && isSpeedTestPassed));
                    model.showDetailedMessage((isPortalDetected && isPortalResultOk && isSpeedTestPassed) ? 11 : 10, currentWifi.getBSSID(), currentWifi.getSSID(), 7, new boolean[]{isSecurityChecked, isDnsChecked, isNetworkChecked});

                    break;
                case 7:
                    int securityType = 0;
                    Logger2.debug("dealWifiUnvalibe5", "----" + String.valueOf(isPortalDetected && isPortalResultOk && isSpeedTestPassed));
                    securityType = model.getSecurityType();
                    model.showDetailedMessage((isPortalDetected && isPortalResultOk && isSpeedTestPassed) ? 11 : 10, currentWifi.getBSSID(), currentWifi.getSSID(), securityType, new boolean[]{isSecurityChecked, isDnsChecked, isNetworkChecked});

                    break;
            }
            view.refresh();
            view.updateItem(currentWifi.getSSID().replace("\"", ""));
        }
        view.dismiss();
    }

    /**
     * errorCode starts as the security type, and each failing check overrides it; the later
     * override wins, so a missing permission (7) beats no connection (6), which beats 5. Since &&
     * binds tighter than ||, the result is true for 2, 4 or 3: 3 gives true and 6 gives false.
     */
    private void checkStep7Result() {
        if (view != null && model != null) {
            errorCode = model.getSecurityType();
            if (!model.isLocationEnabled()) {
                errorCode = 5;
            }
            if (!model.isConnected()) {
                errorCode = 6;
            }
            if (!model.hasPermission()) {
                errorCode = 7;
            }

            isResultEffective = errorCode == 2 || errorCode == 4 || errorCode == 3 && errorCode != 5 && errorCode != 6 && errorCode != 7;
        }
    }

    /**
     * Registers only when model.hasNetwork() allows ads. The isRegistered guards matter because
     * EventBus throws when one subscriber is registered twice. Slot 125 is notified only after
     * both subscribers are in place.
     */
    private void registerEventBuses() {
        if (model.hasNetwork()) {
            if (!EventBus.getDefault().isRegistered(clickEventSubscriber)) {
                EventBus.getDefault().register(clickEventSubscriber);
            }
            if (!EventBus.getDefault().isRegistered(adEventSubscriber)) {
                EventBus.getDefault().register(adEventSubscriber);
            }
            if (AdLoader.getInstance().hasCachedAd(125)) {
                AdLoader.getInstance().notifyCachedAd(125);
            }
        }
    }

    /**
     * Callback from the NetworkCheckTask started in onScanStart; the value is read later by the UI
     * ticks.
     */
    @Override
    public void onResult(int resultCode) {
        portalCheckResult = resultCode;
        Logger2.info(TAG, "isWifiPortal >> " + resultCode);
    }

    /**
     * WifiScanHelper.refreshView calls shutdownNow, which interrupts the executor thread, so this
     * check ends the chain. Otherwise it advances detectStep and dispatches; the checkStepN
     * methods call back here, so the chain recurses until a check fails or step 7 finishes.
     */
    private boolean continueDetect() {
        Logger2.info(TAG, "start continueDetect >>");
        if (Thread.currentThread().isInterrupted()) {
            Logger2.info(TAG, "中断处理 任务退出");
            return false;
        }
        /**
         * 检查监测
         */
        detectStep = nextStep();

        Logger2.info(TAG, " end continueDetect >>");
        return dispatchStep();
    }

    /**
     * Returns false for steps 0 and 8, which have no work.
     */
    private boolean dispatchStep() {
        boolean result = true;
        switch (detectStep) {
            case 1:
                runStep1();
                break;
            case 2:
                runStep2();
                break;
            case 3:
                runStep3();
                break;
            case 4:
                runStep4();
                break;
            case 5:
                runStep5();
                break;
            case 6:
                runStep6();
                break;
            case 7:
                runStep7();
                break;
            default:
                result = false;
                break;
        }
        return result;
    }


    /**
     * Maps 0→1 through 7→8. Anything else, including 8, wraps to 0.
     */
    private int nextStep() {
        switch (detectStep) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            case 4:
                return 5;
            case 5:
                return 6;
            case 6:
                return 7;
            case 7:
                return 8;
            default:
                return 0;
        }
    }

    /**
     * 显示广告
     */
    private void showAd() {
        // Picks the view method by ad kind: app-install, content, or any other.
        if (pendingAd != null) {
            view.onCreate();
            StatisticsReporter.reportStatisticsFields(new String[]{"t000_AD_wifiad"});
            if (pendingAd.isAdMobAppInstall()) {
                view.addRecord(pendingAd);
            } else if (pendingAd.isAdMobContent()) {
                view.removeRecord(pendingAd);
            } else {
                view.updateRecord(pendingAd);
            }
        }
    }

    // 按时间顺序排布各检测步骤的界面展示
    private void scheduleSteps() {
        // All delays are offsets from now. With the 3000 ms portal wait, ticks fire at 500, 1500,
        // 2000, 5000, 5500, 6500, 7000, 7600, 8100, 8700, 9200, 9800, 10300 and 11400 ms; with
        // 2000 ms, every tick from the fourth on is 1000 ms earlier.
        view.finish();
        int intervalMillis = 500;
        delayMillis = intervalMillis;
        //step0
        model.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.save();
                    view.confirm();
                }
            }
        }, delayMillis);
        //step1
        intervalMillis = 1000;
        delayMillis = delayMillis + intervalMillis;
        model.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isPortalDetected) {
                    view.setEnabled(true);
                } else {
                    registerEventBuses();
                    view.setEnabled(false);
                    view.refresh();
                    reportWifiFailure();
                }
            }
        }, delayMillis);
        //step1
        intervalMillis = 500;
        delayMillis = delayMillis + intervalMillis;
        // onScanStart zeroes portalCheckResult just before this runs, so the wait is 3000 ms
        // unless onResult has already written a non-zero code.
        int time = portalCheckResult == 0 ? 3000 : 2000;
        model.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.reset();
                    view.confirm();
                }
            }
        }, delayMillis);
        //step 2
        Logger2.info(TAG, "maxTime >> " + time);
        delayMillis = delayMillis + time;
        model.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only result 2 fails the portal tick; every other value, including 0 when no
                // result has arrived, passes.
                isPortalResultOk = portalCheckResult != 2;
                Logger2.info(TAG, "mWifiPortalCheckResult >> " + portalCheckResult);
                if (isPortalResultOk) {
                    view.setEnabled(true);
                } else {
                    registerEventBuses();
                    view.setEnabled(false);
                    view.refresh();
                    reportWifiFailure();
                }
            }
        }, delayMillis);
        //step 3
        intervalMillis = 500;
        delayMillis = delayMillis + intervalMillis;
        model.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.start();
                    view.confirm();
                }
            }
        }, delayMillis);
        //step 3
        intervalMillis = 1000;
        delayMillis = delayMillis + intervalMillis;
        model.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The speed tick fails on result 2 or 3.
                isSpeedTestPassed = portalCheckResult != 2 && portalCheckResult != 3;
                if (isSpeedTestPassed) {
                    view.setEnabled(true);
                } else {
                    registerEventBuses();
                    view.setEnabled(false);
                    view.refresh();
                    reportWifiFailure();
                }
            }
        }, delayMillis);
        //step 4
        intervalMillis = 500;
        delayMillis = delayMillis + intervalMillis;
        model.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.stop();
                    view.confirm();
                }
            }
        }, delayMillis);
        //step 4
        intervalMillis = 600;
        delayMillis = delayMillis + intervalMillis;
        model.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The step 4 and 5 ticks only set the enabled state and report nothing. A failed
                // check there has already stopped the chain, and the network tick still fails
                // later because isNetworkChecked stays false.
                if (isSecurityChecked) {
                    view.setEnabled(true);
                } else {
                    view.setEnabled(false);
                }
            }

        }, delayMillis);
        //step 5
        intervalMillis = 500;
        delayMillis = delayMillis + intervalMillis;
        model.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.pause();
                    view.confirm();
                }
            }
        }, delayMillis);
        //step 5
        intervalMillis = 600;
        delayMillis = delayMillis + intervalMillis;
        model.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDnsChecked) {
                    view.setEnabled(true);
                } else {
                    view.setEnabled(false);
                }
            }

        }, delayMillis);
        //step 6
        intervalMillis = 500;
        delayMillis = delayMillis + intervalMillis;
        model.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.resume();
                    view.confirm();
                }
            }
        }, delayMillis);
        //step 6
        intervalMillis = 600;
        delayMillis = delayMillis + intervalMillis;
        model.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A failure from step 6 onward goes through reportUnvalidWifi rather than
                // reportWifiFailure.
                if (isNetworkChecked) {
                    view.setEnabled(true);
                } else {
                    registerEventBuses();
                    view.setEnabled(false);
                    reportUnvalidWifi();
                }
            }
        }, delayMillis);
        //step 7
        intervalMillis = 500;
        delayMillis = delayMillis + intervalMillis;
        model.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.cancel();
                    view.confirm();
                }
            }
        }, delayMillis);
        //step 7
        intervalMillis = 1100;
        delayMillis = delayMillis + intervalMillis;
        model.postDelayed(new Runnable() {
            @Override
            public void run() {
                // When the result holds, the final tick records status 10 or 11 with errorCode as
                // the event type and the three step flags.
                registerEventBuses();
                if (!isResultEffective) {
                    view.setEnabled(false);
                    reportUnvalidWifi();
                } else {
                    view.setEnabled(true);
                    view.loadItems();
                    view.dismiss();
                    if (currentWifi != null) {
                        Logger2.debug("dealWifiUnvalibe6", "----" + String.valueOf(isPortalDetected) + "===" + String.valueOf
                                (isPortalResultOk) + "===" + String.valueOf(isSpeedTestPassed));
                        model.showDetailedMessage((isPortalDetected && isPortalResultOk && isSpeedTestPassed) ? 11 : 10, currentWifi
                                .getBSSID(), currentWifi.getSSID(), errorCode, new boolean[]{isSecurityChecked, isDnsChecked, isNetworkChecked});
                    }
                }
                // Set after both the success and the unvalid paths, so a later disconnect is
                // ignored.
                isScanFinished = true;
            }
        }, delayMillis);
    }

    @Override
    public void onResume() {
        // Loads an ad for slot 125 with a native layout binder, only when ads are allowed. The
        // result arrives through adEventSubscriber once registerEventBuses has run.
        if (model.hasNetwork()) {
            ViewBinder.Builder builder = new ViewBinder.Builder(R.layout.layout_permission_alarm_ad)
                    .iconImageId(R.id.ad_icon)
                    .mainImageId(R.id.ad_head)
                    .titleId(R.id.ad_info_title)
                    .textId(R.id.ad_info_detail)
                    .callToActionId(R.id.ad_action)
                    .privacyInformationIconImageId(R.id.ad_mopub_logo);
            ViewBinder wifiAnalyze = builder.build();
            MoPubStaticNativeAdRenderer renderer = new MoPubStaticNativeAdRenderer(wifiAnalyze);
            MoPubAdConfig config = new MoPubAdConfig().moPubNativeConfig(
                    new MoPubNativeConfig(renderer, null)
            );
            AdLoader.getInstance().loadAd(125, 1, config, true,
                    new AdSet.AdType[]{AdTypes.ADTYPE_2_ANY, AdTypes.ADTYPE_8_3, AdTypes.ADTYPE_0_ANY, AdTypes.ADTYPE_8_5,
                    AdTypes.ADTYPE_39_1, AdTypes.ADTYPE_39_3});
            StatisticsReporter.reportStatisticsFields(new String[]{"t000_AD_wifiapply"});
        }
        // In WifiScanHelper, isPaused returns whether ads are available.
        if (model != null && model.isPaused()) {
            view.notifyChanged();
        }
    }

    @Override
    public void onPause() {
        // Unregistering both subscribers here means a later registerEventBuses must register them
        // again.
        if (EventBus.getDefault().isRegistered(clickEventSubscriber)) {
            EventBus.getDefault().unregister(clickEventSubscriber);
        }
        if (EventBus.getDefault().isRegistered(adEventSubscriber)) {
            EventBus.getDefault().unregister(adEventSubscriber);
        }
    }

    @Override
    public void onScanStart() {
        // The state is reset before the task starts, so an old portal code cannot reach the new
        // timeline.
        detectStep = 0;
        portalCheckResult = 0;
        isPortalResultOk = false;
        startTimeMillis = System.currentTimeMillis();
        NetworkCheckTask.create(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        /**
         * 执行wifi分析
         */

        if (model != null) {
            model.postToUi(new Runnable() {
                @Override
                public void run() {
                    Logger2.info(TAG, "scan time >> ");
                    // Runs on the executor thread in WifiScanHelper, while scheduleSteps posts to
                    // the main handler.
                    continueDetect();
                }
            });
        }
        /**
         * 界面的初始化加载
         */

        if (view != null) {
            Logger2.info(TAG, "showScanStart time >> ");
            scheduleSteps();
        }

    }

    /**
     * 结束页面的时候要处理的事件
     */

    @Override
    public void onDestroy() {
        // Stops the chain and pending ticks, and releases any held ad.
        if (view != null) {
            if (isDetecting) {
                view.dismiss();
                view.isEmpty();
            }
        }

        if (model != null) {
            model.refreshView();
            model.dismissDialog();
        }

        if (pendingAd != null) {
            AdBannerBinder.destroy(pendingAd);
            pendingAd = null;
        }
    }

    @Override
    public boolean isReady() {
        // True when model is null or not paused.
        return !(model != null && model.isPaused());
    }

    @Override
    public void onUserAction() {
        if (view != null && model != null) {
            // Reads the stored auto-scan switch and mirrors it to the view.
            isAutoScanEnabled = model.isAutoScanOn();
            view.setFlag(isAutoScanEnabled);
        }
    }

    private void initScreenState() {
        PowerManager pm = (PowerManager) TheApplication.getAppContext().getSystemService(Context.POWER_SERVICE);
        // isInteractive exists from API 20; older releases fall back to isScreenOn.
        if (Build.VERSION.SDK_INT >= 20) {
            isScreenOn = pm.isInteractive();
        } else {
            isScreenOn = pm.isScreenOn();
        }
    }

    /**
     * Handles only slot 125 and unregisters itself first, so one load is delivered once. Only the
     * first bundle becomes pendingAd. The module info is cached even when no ads came back.
     */
    private final MainThreadSubscriber<AdLoadEvent> adEventSubscriber = new MainThreadSubscriber<AdLoadEvent>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdLoadEvent event) {
            int id = event.getSlotId();
            if (id == 125) {
                if (EventBus.getDefault().isRegistered(adEventSubscriber)) {
                    EventBus.getDefault().unregister(adEventSubscriber);
                }

                ArrayList<AdBundle> ads = event.getAdBundles();
                AdModuleInfoBean moduleInfo = event.getModuleInfo();

                AdLoader.getInstance().removeLoadedAd(id);

                if (ads != null && ads.size() > 0) {
                    pendingAd = AdFactory.createAdSlot(id, ads.get(0), moduleInfo);

                    showAd();

                    if (pendingAd != null) {
                        isAdReady = true;
                        view.selectRecord(pendingAd);
                        view.onDestroy();
                    }
                }

                AdCacheManager.getInstance().cache(moduleInfo);
            }
        }
    };

    private final MainThreadSubscriber<AdClickEvent> clickEventSubscriber = new MainThreadSubscriber<AdClickEvent>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdClickEvent event) {
            // Reacts only to clicks on the slot of the ad currently held.
            if (pendingAd != null && pendingAd.getSlotId() == event.getSlotId()) {
                AdBannerBinder.reportClick(TheApplication.getAppContext(), pendingAd);
                ignoreSsid("3");
                view.isEmpty();
            }
        }
    };

    /**
     * Written on the chain thread by checkStep7Result and read by the final UI tick.
     */
    private volatile int errorCode;
}
