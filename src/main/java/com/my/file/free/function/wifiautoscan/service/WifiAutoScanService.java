/*
 * Listens for screen on/off, unlock, connectivity and Wi-Fi network state broadcasts while the
 * service runs, and forwards each event to an AutoScanPresenter. onCreate initialises
 * AppComponents, registers the single receiver, then builds a WifiManagerHelper and the presenter
 * and links them to each other. The receiver's callbacks run on the main thread after onCreate
 * returns, so the presenter field is assigned before any onReceive reads it. onDestroy unregisters
 * the receiver and lets the presenter release itself. onBind returns null, so the service can only
 * be started, not bound.
 */
package com.my.file.free.function.wifiautoscan.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.my.file.free.TheApplication;
import com.my.file.free.util.Logger2;

import unnamed.AppComponents;
import unnamed.AutoScanPresenter;
import unnamed.WifiManagerHelper;
import unnamed.WifiScanContract;
import unnamed.WifiScanHelper;

/**
 * description: 接收屏幕广播的Service
 */
public class WifiAutoScanService extends Service {
    private final String tag = "WifiAutoScanService";
    private WifiScanContract.WifiScanPresenter adapterHelper;
    private WifiManagerHelper wifiManagerHelper;
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger2.log(tag, action);

            // Screen on and off map to onWifiStateChanged(true) and onWifiStateChanged(false).
            // Unlock is reported separately through onUserAction2.
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                adapterHelper.onWifiStateChanged(true);
                Logger2.log(tag, "亮屏");
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                adapterHelper.onWifiStateChanged(false);
                Logger2.log(tag, "锁屏");
            } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
                adapterHelper.onUserAction2();

                Logger2.log(tag, "解锁");
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // A connectivity change matters here only when an active network exists, is
                // connected and is of Wi-Fi type. A null network, a network that is not yet
                // connected, or mobile data are all ignored.
                ConnectivityManager connService = (ConnectivityManager) TheApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo infTemp = connService.getActiveNetworkInfo();
                if (infTemp != null) {
                    int type = infTemp.getType();
                    if (infTemp.isConnected())
                        switch (type) {
                            case ConnectivityManager.TYPE_WIFI:
                                Logger2.log(tag, "Wifi已经连接上");
                                handleWifiConnected();

                                break;

                        }
                }
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

                // Of all Wi-Fi network states, only DISCONNECTED reaches the presenter; every
                // other state is just logged.
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

                NetworkInfo.State state = networkInfo.getState();
                Logger2.log(tag, "action reciver state >> " + state);

                switch (state) {
                    case DISCONNECTED:
                        adapterHelper.onDisconnect();
                        break;
                    default:

                        break;
                }
            }
        }
    };

    /**
     * Reads the current connection info through AppComponents, which needs the AppComponents.init
     * call made in onCreate, and hands it to the presenter.
     */
    private void handleWifiConnected() {
        AppComponents appComponents = AppComponents.getInstance();
        WifiInfo wifiInfo = appComponents.getNetworkServices().getWifiManager().getConnectionInfo();
        adapterHelper.onWifiInfoChanged(wifiInfo);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppComponents.init(TheApplication.getContext());
        registerWifiReceiver();
        // The presenter takes the helper in its constructor, and the helper only gets the
        // presenter back afterwards through setPresenter, so the two end up holding references to
        // each other.
        wifiManagerHelper = new WifiManagerHelper();
        adapterHelper = new AutoScanPresenter(wifiManagerHelper, new WifiScanHelper());
        wifiManagerHelper.setPresenter(adapterHelper);
        Logger2.debug(tag, "WifiAutoScanService  create");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterWifiReceiver();
        // Guards against the presenter field being unset when onDestroy runs.
        if (adapterHelper != null) {
            adapterHelper.onDestroy();
        }

    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 注册亮屏、锁屏、解锁广播监听器
     */
    private void registerWifiReceiver() {
        // Screen on/off broadcasts are delivered only to receivers registered at runtime like this
        // one, and the filter must list every action that onReceive branches on.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, filter);

    }

    /**
     * Only the "Receiver not registered" IllegalArgumentException is swallowed, such as one raised
     * by a second unregister. Any other IllegalArgumentException is rethrown.
     */
    private void unregisterWifiReceiver() {
        try {
            unregisterReceiver(wifiReceiver);
        } catch (IllegalArgumentException e) {
            if (e.getMessage() != null && e.getMessage().contains("Receiver not registered")) {
                //ignore the exception
            } else {
                //rethrow the exception
                throw e;
            }
        }
    }


}
