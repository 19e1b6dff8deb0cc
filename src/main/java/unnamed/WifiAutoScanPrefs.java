/*
 * Lazily created singleton over a private SharedPreferences file that offers long reads and
 * writes.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.my.file.free.TheApplication;

public class WifiAutoScanPrefs {

    private final String prefsName = "WifiAutoScanSP";

    private SharedPreferences prefs;
    private static WifiAutoScanPrefs instance;

    /**
     * The first call builds the instance, which needs TheApplication.getContext() to be available
     * at that point.
     */
    public static WifiAutoScanPrefs getInstance() {
        if (instance == null) {
            instance = new WifiAutoScanPrefs();
        }
        return instance;
    }

    private WifiAutoScanPrefs() {
        if (prefs == null) {
            prefs = TheApplication.getContext().getSharedPreferences("wifi_autoscan_cfg", Context.MODE_PRIVATE);
        }
    }

    public long getLong(String key, long def) {
        // Returns def when the key is absent.
        return prefs.getLong(key, def);
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor e = prefs.edit();
        e.putLong(key, value);
        // commit blocks the calling thread until the value is written, unlike apply.
        e.commit();
    }
}
