/*
 * Reads floating-window ad settings from the first entry of the cfgs array; only the module id is
 * exposed.
 */
package unnamed;

import com.my.file.free.util.Logger2;

import org.json.JSONArray;
import org.json.JSONObject;

public class FloatingWindowConfig {

    private int adShowTime ;//广告展示时间

    private int endTime ;//悬浮窗显示结束时间点

    private boolean hangAdSwitch ;//悬浮窗广告开关

    private int popSplit ;//弹出间隔

    private int startTime ;//悬浮窗显示开始时间点

    private int upperLimit ;//显示次数上限

    private long hangAdModuleId ;//模块id

    public long getHangAdModuleId() {
        return hangAdModuleId;
    }

    public FloatingWindowConfig(JSONObject config){


        Logger2.log("ABConfigManager_FloatingWindowConfig", "悬浮窗配置解析");

        try{
            JSONArray jsonArray = config.getJSONArray("cfgs");
            JSONObject jsonConfig = jsonArray.getJSONObject(0);
            adShowTime =jsonConfig.optInt("ad_show_time");
            endTime = jsonConfig.optInt("end_time");
            // Only "1" enables the ad; opt methods mean a missing key leaves it off and numeric
            // fields at 0 rather than failing.
            hangAdSwitch = jsonConfig.optString("hang_ad_switch").equals("1");
            popSplit = jsonConfig.optInt("pop_split");
            startTime = jsonConfig.optInt("start_time");
            upperLimit = jsonConfig.optInt("upper_limit");
            hangAdModuleId = jsonConfig.optLong("hang_ad_moduleid");


            Logger2.log("ABConfigManager_FloatingWindowConfig", "mFloatingAdSwitch "+hangAdSwitch+" | mStartTime "+startTime);
        }catch(Exception ex){

            // Reached only when cfgs is missing, not an array, or empty, since the remaining reads
            // use opt methods and do not throw; this reset is not logged.
            hangAdModuleId = 0;
            startTime = 0;
            endTime = 0;
            upperLimit = 0;
            popSplit = 0;
            adShowTime = 0;
            hangAdSwitch = false;
        }
    }
}
