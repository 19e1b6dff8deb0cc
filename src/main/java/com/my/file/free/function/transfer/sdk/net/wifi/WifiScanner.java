package com.my.file.free.function.transfer.sdk.net.wifi;

import android.net.wifi.WifiManager;

import com.my.file.free.function.transfer.sdk.net.ipmsg.TaskRunner;

/**
 * While scanning is set, this requests a Wi-Fi scan every 1.5 s on a TaskRunner thread. An
 * interrupt does not end the loop; only the flag does.
 */
public class WifiScanner implements Runnable {

    /**
     * volatile so that stopScanning on another thread is seen by the loop, after its current
     * sleep.
     */
    private volatile boolean scanning;

    @Override
    public void run() {
        WifiManager wifiManager = WifiHotspotManager2.getInstance().wifiManager;
        while (scanning) {
            wifiManager.startScan();
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
            }
        }
    }

    public void startScanning() {
        if (!scanning) {
            scanning = true;
            TaskRunner.execute(this);
        }
    }

    public void stopScanning() {
        if (scanning) {
            scanning = false;
        }
    }

}
