/*
 * Holds the process-wide transfer session: device name, avatar index, MAC string and the folder
 * where received files are saved. The single instance is built on first use. Construction reads
 * the device model and computes the save path, which FileUtils then reads through getSavePath.
 * Name and avatar are loaded on first read under the shared lock, and generated values are stored
 * back. The class also picks the broadcast address and stops or resets the transfer worker, server
 * and messenger.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.my.file.free.TheApplication;
import com.my.file.free.function.transfer.TransferConstants;
import com.my.file.free.function.transfer.TransferUtils;
import com.my.file.free.function.transfer.sdk.entity.TransferMsgWorker;
import com.my.file.free.function.transfer.sdk.entity.TransferNotifier;
import com.my.file.free.function.transfer.sdk.net.ipmsg.IpMessenger;
import com.my.file.free.function.transfer.sdk.net.ipmsg.TaskRunner;
import com.my.file.free.function.transfer.sdk.net.ipmsg.TransferManager;
import com.my.file.free.function.transfer.sdk.net.wifi.WifiHotspotManager2;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 管理当前的IM会话(整个流程中的上下文)
 */
public class TransferSession {
    private static TransferSession instance = null;
    public static int initCount = 0;
    private Context context;

    private String savePath = "";
    private String userName = null;
    private int headIndex = -1;
    public String macAddress = ""; // 以"-"分隔的Wi-Fi Mac地址
    public String namePrefix = "GT_";
    private String deviceModel;

    /**
     * Guards savePath and the lazy name and avatar load; the userName and headIndex getters test
     * their fields without it.
     */
    private final Object lock = new Object();
    /**
     * Set at the end of init; resetTransfer honours active transfers only once it is true.
     */
    private boolean ready = false;

    private TransferSession() {
        init();
    }

    /**
     * Created on the first call; later calls return the same object.
     */
    static public TransferSession getInstance() {
        if (instance == null) {
            instance = new TransferSession();
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public String getSavePath() {
        synchronized (lock) {
            return savePath;
        }
    }
    
    private void init() {
        context = TheApplication.getAppContext();
        initCount = 0;
        String t = Build.MODEL + "";
        // Keeps at most the first 15 characters of the model, so a 20-character model string is
        // cut to 15. The + "" turns a null model into the text "null".
        deviceModel = t.substring(0, t.length() < 15 ? t.length() : 15);
        // The save path is computed before ready is set, so getSavePath has a value as soon as the
        // instance exists.
        refreshSavePath();
        ready = true;
    }

    public String getUserName() {
        // null means not yet loaded; loadUserInfo falls back to the device model, which is never
        // null, so it always leaves a non-null string.
        if (userName == null) {
            ensureLoaded();
        }
        return userName;
    }

    public String getDefaultName() {
        return getUserName();
    }

    public int getHeadIndex() {
        // -1 means not yet loaded. Loading stores a random index if none was saved, so later reads
        // skip the lock.
        if (headIndex == -1) {
            ensureLoaded();
        }
        return headIndex;
    }
    
    private void ensureLoaded() {
        synchronized (lock) {
            loadUserInfo();
        }
    }
    
    /**
     * The name is chosen in order: the stored value, then the account name from TransferUtils,
     * then the device model. Each chosen name is truncated and written back. A stored name over
     * the limit is shortened and rewritten.
     */
    private void loadUserInfo() {
        SharedPreferences preferences = context.getSharedPreferences("sp_user_name", Context.MODE_PRIVATE);
        userName = preferences.getString("userName", "");
        if (TextUtils.isEmpty(userName)) {
            // 连接账号名字
            userName = TransferUtils.getGoogleAccountName();
            if (!TextUtils.isEmpty(userName)) {
                userName = truncateUserName(userName);
            }
            preferences.edit().putString("userName", userName).apply();
        }
        if (TextUtils.isEmpty(userName)) {
            userName = deviceModel;
            if (!TextUtils.isEmpty(userName)) {
                userName = truncateUserName(userName);
            }
            preferences.edit().putString("userName", userName).apply();
        }
        if (!TextUtils.isEmpty(userName)) {
            String text = truncateUserName(userName);
            if (!TextUtils.equals(text, userName)) {
                userName = text;
                preferences.edit().putString("userName", userName).apply();
            }
        }
        headIndex = TransferPrefs.getHeadIndex(TheApplication.getAppContext());
        if (headIndex == -1) {
            // Math.random() is in [0, 1), so the cast yields 0 to 7; the range check only guards
            // that.
            int t = (int) (Math.random() * 8.0);
            if (t < 0 || t > 7) {
                t = 0;
            }
            // setHeadIndex both persists the index and updates the field.
            setHeadIndex(t);
        }
    }
    
    /**
     * Drops the last character recursively until the weighted length is at most 12. Example: five
     * CJK ideographs weigh 15, so one is dropped, leaving four that weigh 12. Names of length 0 or
     * 1 are returned unchanged.
     */
    private String truncateUserName(String name) {
        if (!TextUtils.isEmpty(name) && name.length() > 1) {
            int chineseCount = countChineseChars(name);
            // 中文字符按3个长度计算
            if (chineseCount * 3 + (name.length() - chineseCount) > 12) {
                name = truncateUserName(name.subSequence(0, name.length() - 1).toString());
            }
        }
        return name;
    }
    
    public static int countChineseChars(String text) {
        // The range U+4E00 to U+9FA5 matches CJK unified ideographs; the pattern is compiled again
        // on each call.
        String regEx = "[\u4e00-\u9fa5]";
        int count = 0;
        Pattern chinese = Pattern.compile(regEx);
        Matcher m = chinese.matcher(text);
        while (m.find()) {
            count++;
        }
        return count;
    }

    public void refreshSavePath() {
        synchronized (lock) {
            computeSavePath();
        }
    }

    /**
     * Unless forced, a ready session with active transfers is left alone. Otherwise the worker and
     * server stop on the caller's thread, and the network reset runs through TaskRunner.
     */
    public void resetTransfer(boolean forceStopTransfer) {
        if (!forceStopTransfer && ready) {
            if (TransferNotifier.getInstance().getActiveCount() > 0) {
                return;
            }
        }

        TransferMsgWorker.getInstance().stop();
        TransferManager.getInstance().stopServer();
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                IpMessenger.getInstance().resetNetwork();
            }
        });
    }

    /**
     * Stops the same worker and server as resetTransfer but restarts the messenger directly on the
     * caller's thread, with no check for active transfers.
     */
    public void stopService() {
        TransferMsgWorker.getInstance().stop();
        TransferManager.getInstance().stopServer();
        IpMessenger.getInstance().restart();
    }

    /**
     * Writes synchronously with commit and applies no truncation, unlike the names chosen in
     * loadUserInfo.
     */
    public void setUserName(String name) {
        SharedPreferences preferences = context.getSharedPreferences("sp_user_name", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("userName", name);
        editor.commit();
        userName = name;
    }

    public void setHeadIndex(int index) {
        TransferPrefs.setHeadIndex(context, index);
        headIndex = index;
    }

    /**
     * A non-empty preference override wins. Otherwise, when this device hosts an enabled hotspot,
     * a fixed hotspot-subnet broadcast address is used. Failing that, the first non-loopback IPv4
     * address on an interface whose name contains "wlan" supplies its subnet broadcast, or the
     * limited broadcast address if the interface reports none. An exception or no match also gives
     * the limited broadcast address.
     */
    public String getBroadcastAddress() {
        if (!TextUtils.isEmpty(TransferPrefs.getBroadcastAddress())) {
            return TransferPrefs.getBroadcastAddress();
        }
        WifiHotspotManager2 hotspotManager = WifiHotspotManager2.getInstance();
        String broadcastAddress;
        if (hotspotManager.isApEnabled() && hotspotManager.isApHost()) {
            broadcastAddress = "192.168.43.255";// 热点广播地址
        } else {
            try {
                Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                if (interfaces != null) {
                    while (interfaces.hasMoreElements()) {
                        NetworkInterface networkInterface = interfaces.nextElement();
                        String name = networkInterface.getName();
                        if (!TextUtils.isEmpty(name) && name.contains("wlan")) {
                            for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                                InetAddress address = interfaceAddress.getAddress();
                                if (address != null && !address.isLoopbackAddress()
                                        && address instanceof Inet4Address) {
                                    InetAddress broadcast = interfaceAddress.getBroadcast();
                                    return broadcast != null ? broadcast.getHostAddress() : "255.255.255.255";
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // 获取失败时使用全局广播地址
            }
            broadcastAddress = "255.255.255.255";
        }
        return broadcastAddress;
    }

    /**
     * Runs only while macAddress is empty. Colons in the wlan0 address become dashes, and a fixed
     * dash-separated string is used when no address comes back.
     */
    public void initMacAddress() {
        if (TextUtils.isEmpty(macAddress)) {
            String tmp = MacAddressUtils.getMacAddress("wlan0");
            if (!TextUtils.isEmpty(tmp)) {
                macAddress = tmp;
            } else {
                macAddress = "aa-bb-cc-dd-ee-ff";
            }

            if (!TextUtils.isEmpty(tmp)) {
                macAddress = tmp.replace(":", "-");
            } else {
                macAddress = "aa-bb-cc-dd-ee-ff";
            }
        }
    }

    /**
     * With no mounted roots, the path is primary external storage plus receiveDirName. With one
     * root, it is that root plus receiveDirName. With several roots, a saved preference path that
     * matches a candidate comes first, and otherwise the root with the most free space is chosen.
     */
    private void computeSavePath() {
        // 确保应用外部文件目录已创建
        TheApplication.getAppContext().getExternalFilesDir(null);
        String str = TransferConstants.receiveDirName;
        String[] arrayOfString = FileUtils.getStorageRoots(this.context);
        if (arrayOfString == null) {
            this.savePath = (Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + str);
        } else if (arrayOfString.length == 1) {
            this.savePath = (arrayOfString[0] + str);
        } else {
            String str2 = TransferPrefs.getSavePath(TheApplication.getAppContext());
            // 优先使用已保存的路径
            for (int j = 0; j < arrayOfString.length; j++) {
                String str8;
                if (j == 0) {
                    str8 = arrayOfString[j] + str;
                } else {
                    str8 = arrayOfString[j] + TransferConstants.externalReceiveDirName;
                }
                if (!TextUtils.isEmpty(str2) && str2.equalsIgnoreCase(str8)) {
                    File localFile1 = new File(str2);
                    if (localFile1.exists() || localFile1.mkdirs() && localFile1.getFreeSpace() > 64L) {
                        this.savePath = str8;
                        return;
                    }
                }
            }
            // 否则选择剩余空间最大的存储
            long l1 = 0L;
            String str3 = "";
            for (int i = 0; i < arrayOfString.length; i++) {
                String str4 = arrayOfString[i].toLowerCase(Locale.getDefault());
                // Roots whose path contains "usbotg", in any case, are skipped. Example: roots
                // with 2 GB and 5 GB free give the 5 GB root plus receiveDirName.
                if (str4.indexOf("usbotg") < 0) {
                    File localFile = new File(arrayOfString[i]);
                    String str5 = localFile.getAbsolutePath() + str;
                    File localFile2 = new File(str5);
                    if (localFile2.exists() || localFile2.mkdirs()) {
                        // Free space is read from the root itself, and only for roots whose
                        // receive folder exists or could be created.
                        long l2 = localFile.getFreeSpace();
                        if (l2 > l1) {
                            l1 = l2;
                            str3 = str5;
                        }
                    }
                }
            }
            // Stays empty when no root qualified.
            this.savePath = str3;
        }
    }
}
