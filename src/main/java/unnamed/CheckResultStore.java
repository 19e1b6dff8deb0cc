/*
 * Stores, per SSID, a bitmask of which of three network checks failed, in a private
 * SharedPreferences file; a later save for the same SSID overwrites the earlier value.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存网络检查结果
 */

public class CheckResultStore {

    private final int FLAG_FIRST = 0x01;
    private final int FLAG_SECOND = 0x02;
    private final int FLAG_THIRD = 0x04;

    private SharedPreferences prefs;

    public CheckResultStore(Context context) {
        prefs = context.getSharedPreferences("check_result_sp_name", Context.MODE_PRIVATE);
    }

    public void saveResult(String currentSSID, boolean result1, boolean result2, boolean result3) {
        int ret1 = result1 ? 0x00 : FLAG_FIRST;
        int ret2 = result2 ? 0x00 : FLAG_SECOND;
        int ret3 = result3 ? 0x00 : FLAG_THIRD;
        // A false result sets its bit, so result1 true, result2 false and result3 false give 0x02
        // | 0x04 = 6, and 0 means all three passed.
        int result = ret1 | ret2 | ret3;
        SharedPreferences.Editor  editor = prefs.edit();
        editor.putInt(currentSSID, result);
        editor.apply();
    }
}
