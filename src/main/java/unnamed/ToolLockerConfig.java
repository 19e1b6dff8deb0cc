/*
 * Holds lock-screen tool settings read from the first cfgs entry and decides whether the
 * lock-screen ad may be shown now. canShowLockerAd combines these settings with the install time,
 * last show time and today's show count read from PreferenceCache; it only reads those values and
 * does not record a show.
 */
package unnamed;

import android.util.Log;

import com.my.file.free.TheApplication;
import com.my.file.free.util.DateUtils;
import com.my.file.free.util.Logger2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToolLockerConfig {
    private boolean lockScreenSwitch;
    private boolean adSwitch;
    private boolean cleanAdSwitch;

    private long showSplit;
    private long showTimes;
    private long firstShowTime;

    private long adModuleId;
    private long cleanAdModuleId;

    private ArrayList<AdTouchItem> adTouchList = new ArrayList<AdTouchItem>();

    private boolean wallpaperSelect;

    private boolean msgAdSwitch;
    private long msgAdModuleId;

    /**
     * Module ids are stored as long and narrowed to int here, so values beyond int range lose
     * their high bits.
     */
    public int getAdModuleId() {
        return (int) adModuleId;
    }

    public int getMsgAdModuleId() {
        return (int)msgAdModuleId;
    }

    public int getCleanAdModuleId() {
        return (int)cleanAdModuleId;
    }

    public boolean isLockScreenSwitch() {
        return lockScreenSwitch;
    }

    public ToolLockerConfig(JSONObject jsonObject){
        Logger2.log("ToolLockerConfig","工具锁配置解析");
        try {
            JSONArray jsonArray = jsonObject
                    .getJSONArray("cfgs");
            JSONObject jsonObject2 = jsonArray.getJSONObject(0);
            // The four switches use getString, so a missing key throws and the catch turns every
            // switch off and every number to 0.
            String tempString = jsonObject2.getString("lock_screen_switch");
            Log.d("CCC", "mToolLockerSwitch " + tempString);
            lockScreenSwitch = tempString.equals("1");
            adSwitch = jsonObject2.getString("ad_switch").equals("1");
            cleanAdSwitch = jsonObject2.getString("clean_ad_switch").equals("1");
            msgAdSwitch = jsonObject2.getString("msg_ad_switch").equals("1");

            showSplit = jsonObject2.optLong("show_split");
            showTimes = jsonObject2.optLong("show_times");
            firstShowTime = jsonObject2.optLong("first_show_time");
            adModuleId = jsonObject2.optLong("ad_moduleid");
            cleanAdModuleId = jsonObject2.optLong("clean_ad_moduleid");
            msgAdModuleId = jsonObject2.optLong("msg_ad_moduleid");

            // The catch block does not reset wallpaperSelect, so a failure at ad_touch_table after
            // this read keeps the parsed value.
            wallpaperSelect = "1".equals(jsonObject2.getString("wallpaper_select"));

            adTouchList.clear();
            // A missing table throws and resets the fields above; an unparsable entry becomes an
            // AdTouchItem with "0" values.
            JSONArray mAdTouchJArray = jsonObject2.getJSONArray("ad_touch_table");
            int count = mAdTouchJArray.length();
            for (int i = 0; i < count; i++) {
                String adTouchStr = mAdTouchJArray.getString(i);
                AdTouchItem adTouchItem = new AdTouchItem(adTouchStr);
                adTouchList.add(adTouchItem);
            }
        } catch (Exception e) {
            lockScreenSwitch = false;
            adSwitch = false;
            cleanAdSwitch = false;
            msgAdSwitch = false;

            showSplit = 0;
            showTimes = 0;
            firstShowTime = 0;
            adModuleId = 0;
            cleanAdModuleId = 0;
            msgAdModuleId = 0;

            adTouchList.clear();
        }
    }

    /**
     * Three checks run in order and the first that fails returns false: hours since install
     * against firstShowTime, minutes since the last show against showSplit, then today's show
     * count against showTimes. For example, with firstShowTime 24 and showSplit 30, an install 30
     * hours ago passes but a show 20 minutes ago fails the interval check.
     */
    public boolean canShowLockerAd() {
        boolean canShow = false;
        if (!adSwitch) {
            Logger2.log("tool_locker_log", "锁屏广告,配置为不可用");
        } else {
            PreferenceCache preferenceCache = PreferenceCache.getInstance(TheApplication.getAppContext());
            //是否满足首次显示时间(ms)
            long firstInstallTime = preferenceCache.getLong("key_first_install_time", 0L);
            // A missing install time reads as 0, so the elapsed time spans the whole epoch and the
            // first check passes.
            long timeDiff = System.currentTimeMillis() - firstInstallTime;
            boolean firstTimeCondition = timeDiff >= ((long)60 * 60 * 1000 * firstShowTime);
            if (!firstTimeCondition) {
                Logger2.log("tool_locker_log", "锁屏广告,不满足第一次显示时间");
                return false;
            }
            long lastShowTime = preferenceCache.getLongUncached("key_last_locker_ad_show_time", 0L);
            long showTimesToday = preferenceCache.getLongUncached("key_locker_ad_show_count", 0L);
            //是否满足时间间隔(ms)
            timeDiff = System.currentTimeMillis() - lastShowTime;
            boolean timeIntervalCondition = timeDiff >= ((long)1000 * 60 * showSplit);
            if (!timeIntervalCondition) {
                Logger2.log("tool_locker_log", "锁屏广告,不满足时间间隔");
                return false;
            }
            //是否满足显示次数
            if (lastShowTime < DateUtils.getTodayStartMillis()) {
                //今天还没显示过 认为今日显示次数为0
                showTimesToday = 0L;
            }
            // A last show before today's start means nothing was shown today, so the stored count
            // is treated as 0 before this comparison; a showTimes of 0 never passes.
            canShow = showTimesToday < showTimes;
            if (canShow) {
                Logger2.log("tool_locker_log", "锁屏广告,符合条件");
            } else {
                Logger2.log("tool_locker_log", "锁屏广告,超出显示次数");
            }
        }
        return canShow;
    }

    public boolean isCleanAdSwitch() {
        Logger2.log("tool_locker_log", "锁屏清理广告 " + cleanAdSwitch);
        return cleanAdSwitch;
    }

    public boolean isWallpaperSelect() {
        return wallpaperSelect;
    }

}
