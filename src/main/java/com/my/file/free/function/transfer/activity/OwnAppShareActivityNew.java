/*
 * Shares the app's own APK over a Wi-Fi hotspot. onCreate builds the SSID and serializes the APK's
 * transfer entry to JSON, then posts startSharing, which turns Wi-Fi off and reopens the hotspot
 * through wifiHelper. The hotspot reports progress through the ApStateListener callbacks, which
 * are attached only while the screen is resumed. Only onReady acts: it starts MyFileShareService
 * with the JSON and shows the SSID and the URL on port 8888. Back press unregisters the upload
 * receiver, closes the hotspot, stops the service and re-enables Wi-Fi after short delays.
 */
package com.my.file.free.function.transfer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.my.file.free.R;
import com.my.file.free.function.transfer.MyFiletransfer;
import com.my.file.free.function.transfer.TransferConstants;
import com.my.file.free.function.transfer.sdk.entity.TransferFile;
import com.my.file.free.function.transfer.sdk.entity.TransferFileManager;
import com.my.file.free.function.transfer.sdk.net.ipmsg.TaskRunner;
import com.my.file.free.function.transfer.sdk.net.wifi.WifiHotspotManager;
import com.my.file.free.function.transfer.sdk.net.wifi.WifiHotspotManager2;
import com.my.file.free.function.webshare.MyFileShareService;
import com.my.file.free.function.webshare.util.FileGroupUtil;
import com.my.file.free.home.ApkUtils;

import java.io.File;

import unnamed.FlashLog;
import unnamed.TransferPrefs;

public class OwnAppShareActivityNew extends ConnectionBaseActivity implements WifiHotspotManager.ApStateListener {

    /**
     * Shows "wait" text until the hotspot is ready, then the SSID.
     */
    private MyFiletransfer mTvApName;

    private MyFiletransfer mTvUrl;
    private LinearLayout mLlQrCode;
    private ImageView mIvQrCode;
    private ProgressBar mProgressBar;
    private ProgressBar mProgressBar_url;
    private String mApName;
    private String mApAddress;
    /**
     * Built in showServerUrl from the stored hotspot address and port 8888.
     */
    private String mUrl;
    private UploadSuccessReceiver uploadSuccessReceiver;
    private int mBitmapWh;
    private int mBitmapWhCopy;
    /**
     * JSON describing the APK to share, built once in prepareShareData and passed to the share
     * service; when empty, the service is not started.
     */
    private String mTransferData;
    /**
     * Set only after the receiver is registered, so onBackPressed never unregisters a receiver
     * that was never registered.
     */
    private boolean registered = false;
    /**
     * Set on back press so the posted start-up runnable does nothing if the user leaves before it
     * runs.
     */
    private boolean isFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_own_share_new);
        final View mBtnMenu = findViewById(R.id.iv_main_action_bar_menu);
        mBtnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mTvApName = (MyFiletransfer) findViewById(R.id.tv_wifi_name);
        mTvUrl = (MyFiletransfer) findViewById(R.id.tv_net_address);
        mLlQrCode = (LinearLayout) findViewById(R.id.layout_qr_code);
        mIvQrCode = (ImageView) findViewById(R.id.iv_qr_code);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mProgressBar_url = (ProgressBar) findViewById(R.id.progressBar_url);
        try {
            // Tints both spinners light grey; the catch keeps start-up going if a drawable cannot
            // be tinted.
            mProgressBar.getIndeterminateDrawable().setColorFilter(0xFFCCCCCC,
                    PorterDuff.Mode.SRC_ATOP);
            mProgressBar_url.getIndeterminateDrawable().setColorFilter(0xFFCCCCCC,
                    PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mTvApName.setTextCustom(R.string.web_share_wait);
        mTvUrl.setTextCustom(R.string.web_share_wait);
        // The SSID is built here, before the hotspot exists, and shown only once onReady fires.
        mApName = WifiHotspotManager2.buildSsid();
        this.mApAddress = mApName;
        // 180 dp converted to pixels with the screen density, for example 360 px at density 2.0.
        this.mBitmapWhCopy = this.mBitmapWh = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180,
                getResources().getDisplayMetrics());

        this.mProgressBar.setVisibility(View.VISIBLE);
        this.mProgressBar_url.setVisibility(View.VISIBLE);
        this.mLlQrCode.setVisibility(View.INVISIBLE);
        this.mTvApName.setTextCustom(R.string.web_share_wait);
        this.mTvUrl.setTextCustom(R.string.web_share_wait);
        this.setWifiEnabled(true);

        // The JSON must exist before the hotspot can become ready, because onWifiApReady reads it
        // to decide whether to start the service.
        prepareShareData();

        // Deferred until the view's message queue runs it, after onCreate returns; the receiver is
        // registered in the same step so the registered flag matches.
        mTvApName.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinish){
                    startSharing();
                    uploadSuccessReceiver = new UploadSuccessReceiver();
                    registerReceiver(uploadSuccessReceiver, new IntentFilter("com.my.file.transfer.upload_success"));
                    registered = true;
                }

            }
        });
        com.my.file.free.function.transfer.sdk.net.wifi.WifiHotspotManager.getInstance().enableWifiIfNeeded();
    }

    /**
     * Registers the file in the shared TransferFileManager under its absolute path, labelled with
     * the app name rather than the file name and sized from the file on disk.
     */
    public void addFileToTransfer(File file, int type){
        TransferFile childFile = new TransferFile();
        childFile.path = file.getAbsolutePath();
        childFile.fileType = type;
        childFile.name = getString(R.string.app_name);
        childFile.size = file.length();
        TransferFileManager.getInstance().putFile(childFile.path, childFile);

    }
    private void prepareShareData(){
        //获取安装包位置
        String apkPath = ApkUtils.getApkPath(ApkUtils.findPackageInfo(this.getPackageName()));
        addFileToTransfer(new File(apkPath), 4);
        // Serialize first, then clear, so the JSON keeps the APK entry while the shared manager is
        // left empty for other screens.
        mTransferData = FileGroupUtil.groupFilesToJson(OwnAppShareActivityNew.this, TransferFileManager.getInstance().getFileList());
        FlashLog.log("initData test",mTransferData);
        TransferFileManager.getInstance().clear();
    }

    private void startSharing() {
        this.setWifiEnabled(true);
        // Turns Wi-Fi off and then reopens the hotspot; the result arrives later through the
        // listener callbacks.
        this.wifiHelper.setWifiEnabled(false);
        this.wifiHelper.reopenHotspot();
    }

    @Override
    public void onPreparing() {
        FlashLog.log("createWifiApstate","createWifiApStarted");
    }

    @Override
    public void onReady() {
        FlashLog.log("createWifiApstate","createWifiApSuccess");
        // The only state callback that changes the screen; the others only log.
        onWifiApReady();
    }

    @Override
    public void onTimeout() {
        FlashLog.log("createWifiApstate","createWifiApFailed");
    }

    @Override
    public void onTearingDown() {
        FlashLog.log("createWifiApstate","createWifiWLANStarted");
    }

    @Override
    public void onConnected() {
        FlashLog.log("createWifiApstate","createWifiWLANSuccess");
    }

    @Override
    public void onDisconnected() {
        FlashLog.log("createWifiApstate","createWifiWLANFailed");
    }


    private void onWifiApReady() {
        // The URL and SSID are shown even when there is no data, but the server is started only
        // when there is something to share.
        if (!TextUtils.isEmpty(mTransferData)) {
            startFileShareService();
        }
        showServerUrl();
    }

    private void showServerUrl() {
        // The hotspot host's address from the settings, not read from the hotspot interface.
        mUrl = "http://" + TransferPrefs.getHotspotAddress() + ":8888";
        this.mApAddress = this.mApName;
        // The hotspot name replaces the "wait" text, the spinners go away and the QR code block
        // becomes visible.
        this.mTvApName.setTextCustom(this.mApAddress);
        this.mProgressBar.setVisibility(View.GONE);
        this.mProgressBar_url.setVisibility(View.GONE);
        this.mLlQrCode.setVisibility(View.VISIBLE);
        mTvUrl.setTextCustom(mUrl);
    }

    private void startFileShareService() {
        Intent serviceIntent = new Intent(getApplicationContext(), MyFileShareService.class);
        // The service receives the extra type 2 together with the JSON built in prepareShareData.
        serviceIntent.putExtra("type", 2);
        serviceIntent.putExtra(TransferConstants.transferDataAction, mTransferData);
        FlashLog.log("mTransferData", mTransferData);
        startService(serviceIntent);
    }

    @Override
    public void onBackPressed() {
        // Unregister before finishing; isFinish then stops the posted start-up step if it has not
        // run yet.
        if (uploadSuccessReceiver != null && registered) {
            unregisterReceiver(uploadSuccessReceiver);
            uploadSuccessReceiver = null;
        }
        isFinish = true;
        // Runs 100 ms later: Wi-Fi is switched back on and the share service is stopped. The
        // hotspot itself is closed right away on the lines below.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                OwnAppShareActivityNew.this.setWifiEnabled(true);
                Intent serviceIntent = new Intent(getApplicationContext(), MyFileShareService.class);
                serviceIntent.putExtra("type", 3);
                stopService(serviceIntent);
            }
        }, 100);
        wifiHelper.closeHotspot();
        wifiHelper.resetApState();
        finish();
        // Runs 150 ms after back press, after the delayed service stop, to turn Wi-Fi back on if
        // needed.
        TaskRunner.runDelayed(new Runnable() {
            @Override
            public void run() {
                com.my.file.free.function.transfer.sdk.net.wifi.WifiHotspotManager.getInstance().enableWifiIfNeeded();
            }
        },150);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hotspot callbacks reach this screen only between onResume and onPause.
        this.wifiHelper.addApStateListener(this);
    }

    @Override
    protected void onPause() {
        this.wifiHelper.removeApStateListener(this);
        super.onPause();
    }

    private class UploadSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows a confirmation for each upload-success broadcast received while the receiver
            // is registered.
            Toast.makeText(OwnAppShareActivityNew.this, R.string.upload_success, Toast.LENGTH_LONG).show();
        }
    }

}
