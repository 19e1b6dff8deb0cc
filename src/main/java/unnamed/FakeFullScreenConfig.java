/*
 * Reads fake full-screen ad settings from the first entry of the cfgs array, falling back to
 * all-off values if that lookup fails.
 */
package unnamed;

import com.my.file.free.util.Logger2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 假全屏广告配置
 */
public class FakeFullScreenConfig {

    //假全屏开关。"0"为关，其他为开
    private boolean unlockSwitch;

    //第一次显示时间
    private int firstShowTime;

    //每次显示次数
    private int showTimes;

    //每次显示间隔
    private int showSplit;

    //开始展示的时间
    private int startShowTime;

    //开始展示的时间加12小时(24小时制)
    private int oppositeStartTime;

    //假全屏对应广告模块id
    private int adModuleId;

    public FakeFullScreenConfig(JSONObject jsonObject) {
        Logger2.log("ABConfigManager_FakeFullScreen", "伪全屏配置解析");
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("cfgs");
            JSONObject jsonConfig = jsonArray.getJSONObject(0);
            // Any value other than "0" counts as on, including a missing key, because optString
            // then returns an empty string.
            unlockSwitch =  !(jsonConfig.optString("unlock_switch").equals("0"));

            firstShowTime = jsonConfig.optInt("first_show_time");
            showTimes = jsonConfig.optInt("show_times");
            showSplit = jsonConfig.optInt("show_split");

            startShowTime = jsonConfig.optInt("start_show_time");
            // The hour twelve hours after startShowTime on a 24-hour clock: 20 gives 8 and 5 gives
            // 17.
            oppositeStartTime = (startShowTime + 12) % 24;

            adModuleId = jsonConfig.optInt("ad_moduleid");

        } catch (Exception e) {
            Logger2.log("ABConfigManager_FakeFullScreen", "伪全屏配置解析失败");
            e.printStackTrace();
            // Reached when cfgs is missing or empty; every field, including the switch, is then
            // off or 0.
            unlockSwitch =  false;
            firstShowTime = 0;
            showTimes = 0;
            showSplit = 0;
            adModuleId = 0;
            startShowTime = 0;
            oppositeStartTime = 0;
        }
    }
    public int getAdModuleId() {
        return adModuleId;
    }
}
