/*
 * Declares the model, presenter and view interfaces for Wi-Fi scanning, with no implementation
 * here. The model covers lifecycle calls and operations on text items and AdSlot records. The
 * presenter receives Wi-Fi state changes and user actions. The view answers queries about
 * permissions, location, connectivity and the current Wi-Fi, and lets work be posted to it.
 */
package unnamed;

import android.net.wifi.WifiInfo;

public interface WifiScanContract {

    /**
     * Item methods take plain strings while record methods take AdSlot objects; findItem looks an
     * item up by SSID.
     */
    interface WifiScanModel {

        void onCreate();

        void start();

        void stop();

        void resume();

        void pause();

        void confirm();

        void cancel();

        void dismiss();

        void onDestroy();

        void findItem(String ssid);

        void addItem(String text);

        void removeItem(String text);

        void updateItem(String text);

        void clearItems();

        void save();

        void reset();

        void refresh();

        boolean isEmpty();

        void setEnabled(boolean enableNotify);

        boolean isBusy();

        void addRecord(AdSlot record);

        void selectRecord(AdSlot record);

        void finish();

        void notifyChanged();

        void removeRecord(AdSlot record);

        void updateRecord(AdSlot record);

        void setFlag(boolean isOnlyScanned);

        void loadItems();
    }

    /**
     * Wi-Fi changes arrive through onWifiInfoChanged and onWifiStateChanged; the remaining void
     * methods are lifecycle and user-action entry points.
     */
    interface WifiScanPresenter {

        void onUserAction2();

        void onResume();

        void onPause();

        void onDestroy();

        void onWifiInfoChanged(WifiInfo wifiInfo);

        void onWifiStateChanged(boolean enabled);

        void onScanStart();

        boolean isReady();

        boolean shouldShowTip();

        boolean shouldAutoScan();

        void onUserAction();

        void onRetry();

        void onConnect();

        void onDisconnect();
    }

    /**
     * postDelayed and postToUi accept Runnables, letting callers run code through the view later
     * or on the UI thread.
     */
    interface WifiScanView {

        void refreshView();

        boolean hasPermission();

        boolean isAutoScanOn();

        void setLoading(boolean v);

        boolean isLocationEnabled();

        boolean canShowDialog();

        void showMessage(int type, String title, String message);

        void dismissDialog();

        void showDetailedMessage(int type, String title, String message, int param2, boolean[] buttons);

        boolean hasNetwork();

        void showToast(String message);

        boolean isScanning();

        WifiInfo getWifiInfo();

        int getSecurityType();

        boolean isConnected();

        boolean isPaused();

        boolean matchesSsid(String ssid);

        void postDelayed(Runnable r, long delay);

        void postToUi(Runnable r);
    }
}
