/*
 * Holds drawer settings taken from a server JSON object: on/off switches, ad module ids, timing
 * splits and a list of ad-touch entries. The constructor fills every field at once and callers
 * read them through getters. isWifiScanIntervalElapsed and getPrepareTimeMillis also turn stored
 * hour or second values into milliseconds for comparison with the system clock.
 */
package unnamed;

import java.util.ArrayList;

import com.my.file.free.util.Logger2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the drawer settings from the first object of the "cfgs" array. If anything throws, the
 * catch block resets every field read from "cfgs"; only abtestId keeps its parsed value.
 */
public class DrawerConfig {
    //预加载时间(秒)
    private long prepareTime = 0;

    //usb广告模块id
    private long usbAdModuleId = 0;
    //手机空间不足广告模块id
    private long lowSpaceAdModuleId = 0;
    //权限广告模块id
    private long authorityAdModuleId = 0;
    /**
     * One AdTouchItem per entry of ad_touch_table, in array order.
     */
    private ArrayList<AdTouchItem> adTouchList = new ArrayList<AdTouchItem>();
    private long unlockShowSplit = 0;

    //app卸载广告模块id
    private long appUninstallAdModuleId = 0;

    /**
     * Read with optLong, so it is 0 when abtest_id is absent or not numeric.
     */
    private long abtestId = 0;

    private boolean usbSwitch;
    private boolean lowSpaceSwitch;
    private boolean authoritySwitch;
    private boolean adFunctionChoice;

    //是否展示主引导
    private boolean guideSwitch;
    //是否展示锁屏引导
    private boolean lockGuideSwitch;
    //是否展示分析引导
    private boolean analysisGuideSwitch;

    //解锁开关，"1"为开
    private boolean unlockSwitch;

    //app锁开关
    private boolean appLockSwitch;
    //app锁模块id
    private long appLockAdModuleId;

    //wifi扫描结果
    private boolean wifiScanSwitch;
    private long wifiScanAdModuleId;
    private long wifiScanSplit;

    //app卸载开关
    private boolean appUninstallSwitch;

    public boolean isAppLockSwitch() {
        return appLockSwitch;
    }

    public long getAppLockAdModuleId() {
        return appLockAdModuleId;
    }

    public boolean isWifiScanSwitch() {
        return wifiScanSwitch;
    }

    public long getWifiScanAdModuleId() {
        return wifiScanAdModuleId;
    }

    public boolean isAppUninstallSwitch() {
        return appUninstallSwitch;
    }

    public long getAppUninstallAdModuleId() {
        return appUninstallAdModuleId;
    }

    public long getAbtestId() {
        return abtestId;
    }

    /**
     * Compares the time since lastScanTime, in milliseconds, with wifiScanSplit treated as hours;
     * the gap must be strictly greater. For example, a split of 2 gives 7,200,000 ms, so a scan 3
     * hours ago returns true and one exactly 2 hours ago returns false. A split of 0 returns true
     * for any lastScanTime in the past.
     */
    public boolean isWifiScanIntervalElapsed(long lastScanTime) {
        boolean enable;
        if ((System.currentTimeMillis() - lastScanTime) > (wifiScanSplit * 60 * 60 * 1000)) {
            Logger2.log("DrawerConfig", "enable:true, 距离上次显示时间大于配置时间" + (wifiScanSplit * 60 * 60 * 1000));
            enable = true;
        } else {
            Logger2.log("DrawerConfig", "enable:false, 距离上次显示时间小于等于配置时间" + (wifiScanSplit * 60 * 60 * 1000));
            enable = false;
        }

        return enable;
    }

    public DrawerConfig(JSONObject jsonObject) {
        Logger2.log("DrawerConfig", "抽屉栏配置解析");
        try {
            abtestId = jsonObject.optLong("abtest_id");
            JSONArray mCfgsJArray = jsonObject.getJSONArray("cfgs");
            JSONObject mCfgsObj = mCfgsJArray.getJSONObject(0);

            // These four keys use getString, which throws when a key is missing, so any missing
            // one sends parsing to the catch and resets everything; keys read with opt methods
            // instead fall back to an empty string or 0.
            usbSwitch = mCfgsObj.getString("usb_switch").equals("1");
            lowSpaceSwitch = mCfgsObj.getString("low_space_switch").equals("1");
            authoritySwitch = mCfgsObj.getString("authority_switch").equals("1");
            // Unlike the other switches, this one is true only for the value "2".
            adFunctionChoice = mCfgsObj.getString("ad_function_choice").equals("2");

            prepareTime = mCfgsObj.optLong("prepare_time");
            usbAdModuleId = mCfgsObj.optLong("usb_ad_moduleid");
            lowSpaceAdModuleId = mCfgsObj.optLong("low_space_ad_moduleid");
            authorityAdModuleId = mCfgsObj.optLong("authority_ad_moduleid");
            mCfgsObj.optInt("cfg_id");
            // Only the exact string "1" turns a guide or feature switch on; a missing key yields
            // an empty string and leaves it off.
            guideSwitch = "1".equals(mCfgsObj.optString("guide_switch"));
            lockGuideSwitch  = "1".equals(mCfgsObj.optString("lock_guide_switch"));
            analysisGuideSwitch = "1".equals(mCfgsObj.optString("analysis_guide_switch"));
            unlockShowSplit = mCfgsObj.optLong("unlock_show_split");
            unlockSwitch = "1".equals(mCfgsObj.optString("unlock_switch"));

            appLockSwitch = "1".equals(mCfgsObj.optString("app_lock_switch"));
            appLockAdModuleId = mCfgsObj.optLong("app_lock_ad_moduleid");

            wifiScanSwitch = "1".equals(mCfgsObj.optString("wifi_scan_switch"));
            wifiScanAdModuleId = mCfgsObj.optLong("wifi_scan_ad_moduleid");
            wifiScanSplit = mCfgsObj.optLong("wifi_scan_split");

            appUninstallSwitch = "1".equals(mCfgsObj.optString("app_uninstall_switch"));
            appUninstallAdModuleId = mCfgsObj.optLong("app_uninstall_ad_moduleid");

            adTouchList.clear();
            // A missing ad_touch_table also throws, resetting every field above even though they
            // were already parsed; a malformed entry does not throw, since AdTouchItem falls back
            // to "0" values.
            JSONArray mAdTouchJArray = mCfgsObj.getJSONArray("ad_touch_table");
            int count = mAdTouchJArray.length();
            for (int i = 0; i < count; i++) {
                String adTouchStr = mAdTouchJArray.getString(i);
                AdTouchItem adTouchItem = new AdTouchItem(adTouchStr);
                adTouchList.add(adTouchItem);
            }
        } catch (Exception e) {
            Logger2.log("DrawerConfig", "抽屉栏配置解析失败: " + e);
            // Every switch, split and module id parsed from "cfgs" is reset here.
            lockGuideSwitch = false;
            analysisGuideSwitch = false;
            unlockSwitch = false;
            appLockSwitch = false;
            wifiScanSwitch = false;
            appUninstallSwitch = false;
            unlockShowSplit = 0;
            usbSwitch = false;
            lowSpaceSwitch = false;
            authoritySwitch = false;
            adFunctionChoice = false;
            guideSwitch = false;

            prepareTime = 0;
            usbAdModuleId = 0;
            lowSpaceAdModuleId = 0;
            authorityAdModuleId = 0;
            appUninstallAdModuleId = 0;
            appLockAdModuleId = 0;
            wifiScanAdModuleId = 0;
            wifiScanSplit = 0;

            adTouchList.clear();
        }
    }

    public boolean isAdFunctionChoice() {
        return adFunctionChoice;
    }

    public boolean isAuthoritySwitch() {
        return authoritySwitch;
    }

    public boolean isUsbSwitch() {
        return usbSwitch;
    }

    public boolean isGuideSwitch() {
        return guideSwitch;
    }

    public boolean isLockGuideSwitch() {
        return lockGuideSwitch;
    }

    public boolean isAnalysisGuideSwitch() {
        return analysisGuideSwitch;
    }

    public long getUnlockShowSplit() {
        return unlockShowSplit;
    }

    public boolean isUnlockSwitch() {
        return unlockSwitch;
    }

    public boolean isLowSpaceSwitch() {
        return lowSpaceSwitch;
    }

    /**
     * Stored in seconds; a prepare_time of 5 returns 5000.
     */
    public long getPrepareTimeMillis() {
        return prepareTime * 1000;
    }

    public long getUsbAdModuleId() {
        return usbAdModuleId;
    }

    public long getLowSpaceAdModuleId() {
        return lowSpaceAdModuleId;
    }

    public long getAuthorityAdModuleId() {
        return authorityAdModuleId;
    }

}
