/*
 * Reads whether the new tool-locker shield is on from the first cfgs entry.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.my.file.free.util.Logger2;

public class ToolLockerAdBlockConfig {

    private boolean openNewShield; //open_new_shield

    public ToolLockerAdBlockConfig(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject
                    .getJSONArray("cfgs");
            JSONObject jsonObject2 = jsonArray.getJSONObject(0);

            // Only "1" turns it on; a missing key throws JSONException, which is caught and leaves
            // the flag false.
            openNewShield = "1".equals(jsonObject2.getString("open_new_shield"));
            // If lock_screen_switch is missing this throws after openNewShield is set, so the
            // parsed value is kept.
            jsonObject2.getString("lock_screen_switch");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public boolean isToolLockerBlocked() {
        Logger2.log("ABConfigManager_ToolLockerAdBlockConfig", "isToolLockerBlock:  " + openNewShield);
        return openNewShield;
    }

}
