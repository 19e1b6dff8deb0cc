/*
 * Parses one ad-touch entry from a JSON string into its data source and touch type.
 */
package unnamed;

import org.json.JSONObject;

public class AdTouchItem {


    private String adDatasource;

    private String adTouchType;


    public AdTouchItem(String adTouchStr) {
        try {
            JSONObject jobject = new JSONObject(adTouchStr);
            adDatasource = jobject.getString("ad_datasource");
            adTouchType = jobject.getString("ad_touch_type");
        } catch (Exception e) {
            // Bad JSON or a missing key sets both fields to "0", even if one of them was already
            // read.
            adDatasource = "0";
            adTouchType = "0";
        }
    }


}
