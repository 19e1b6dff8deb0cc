/*
 * Reads the user_judge flag from the first cfgs entry; it is true only for the string "1".
 */
package unnamed;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserJudgeConfig {

    //user_judge
    private boolean userJudge = false ;

    public UserJudgeConfig(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject
                    .getJSONArray("cfgs");
            JSONObject jsonObject2 = jsonArray.getJSONObject(0);

            // optString does not throw, so only a missing or empty cfgs array reaches the catch,
            // and the flag then stays false.
            String tempString = jsonObject2.optString("user_judge");
            userJudge = "1".equals(tempString);

            Log.d("CCC", "user_judge " + tempString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isUserJudge() {
        return userJudge;
    }
}
