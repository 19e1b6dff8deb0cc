/*
 * Reads two result-page choices from the first cfgs entry, keeping "2" for both if that entry
 * cannot be read.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageConfig {

    public PageConfig(JSONObject jsonObject) {

        try {
            JSONArray jsonArray = jsonObject
                    .getJSONArray("cfgs");

            JSONObject jsonConfig = jsonArray.getJSONObject(0);
            appLockSuccessPage = jsonConfig.optString("app_lock_success_page");
            cleanResultPage = jsonConfig.optString("clean_result_page");
        } catch (Exception e) {
         }
    }

    /**
     * Field initializers run before the constructor body, so "2" is in place first; a present cfgs
     * entry without the key yields an empty string instead.
     */
    private String appLockSuccessPage = "2";

    private String cleanResultPage = "2";

    public String getAppLockSuccessPage() {
        return appLockSuccessPage;
    }

    public String getCleanResultPage() {
        return cleanResultPage;
    }
}
