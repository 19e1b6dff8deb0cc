package com.my.file.free.function.transfer.sdk.net.wifi;

import android.net.wifi.WifiManager;

import com.my.file.free.function.transfer.sdk.net.ipmsg.TaskRunner;

/**
 * While scanning is set, this requests a Wi-Fi scan every 1.5 s on a TaskRunner thread. An
 * interrupt does not end the loop; only the flag, or a later startScanning, does.
 */
public class WifiScanner implements Runnable {

    /**
     * volatile so that stopScanning on another thread is seen by the loop, after its current
     * sleep.
     */
    private volatile boolean scanning;

    /** Bumped on each startScanning so that a loop from an earlier start exits. */
    private volatile int generation;

    @Override
    public void run() {
        scan(generation);
    }

    private void scan(int gen) {
        WifiManager wifiManager = WifiHotspotManager2.getInstance().wifiManager;
        while (scanning && gen == generation) {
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
            final int gen = ++generation;
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    scan(gen);
                }
            });
        }
    }

    public void stopScanning() {
        if (scanning) {
            scanning = false;
        }
    }

}
