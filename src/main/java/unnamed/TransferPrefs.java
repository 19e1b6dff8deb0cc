/*
 * Static accessors over the "transfer_settings" preferences file, which getPrefs opens lazily from
 * the application context. Every Context parameter is ignored. Reads return the listed defaults
 * when a key is unset, and setters write asynchronously with apply.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.my.file.free.TheApplication;

/**
 * 传输的Preference
 */
public class TransferPrefs {
    /**
     * Created once in getPrefs and reused for every key.
     */
    private static SharedPreferences prefs = null;

	public static String getSavePath(Context cxt) {
		return getPrefs().getString("key_save_path", "");
	}

    public static boolean isWifiEnabled(Context cxt) {
        return getPrefs().getBoolean("key_wifi", false);
    }

    /**
     * -1 means no saved avatar index; TransferSession then picks a random one and stores it here.
     */
    public static int getHeadIndex(Context ctx) {
        return getPrefs().getInt("key_head_index", -1);
    }
    
    public static void setHeadIndex(Context context, int headIndex) {
        getPrefs().edit().putInt("key_head_index", headIndex).apply();
    }

    /**
     * Double-checked creation: the second null test inside the class lock stops two racing first
     * callers from both opening the preferences.
     */
    public static SharedPreferences getPrefs() {
        if (prefs == null) {
            synchronized (TransferPrefs.class) {
                Context context = TheApplication.getAppContext();
                if (prefs == null) {
                    prefs = context.getSharedPreferences("transfer_settings", Context.MODE_PRIVATE);
                }
            }
        }

        return prefs;
    }

    /**
     * Defaults to true when never set.
     */
    public static boolean isCloseMobileData(Context context) {
        return getPrefs().getBoolean("key_to_close_mobile_data", true);
    }

    public static void setCloseMobileData(Context context, boolean isClose) {
        getPrefs().edit().putBoolean("key_to_close_mobile_data", isClose).apply();
    }

    /**
     * -1 means no speed has been recorded yet.
     */
    public static float getHighestSpeed(Context context) {
        return getPrefs().getFloat("key_transfer_highest_speed", -1f);
    }

    public static void setHighestSpeed(Context context, float value) {
        getPrefs().edit().putFloat("key_transfer_highest_speed", value).apply();
    }

    /**
     * 0 means no connection time is stored.
     */
    public static long getLastConnectNetTime(Context context) {
        return getPrefs().getLong("key_last_connect_net_time", 0);
    }

    public static void setLastConnectNetTime(Context context, long timeStamp) {
        getPrefs().edit().putLong("key_last_connect_net_time", timeStamp).apply();
    }

    public static void setHasUnreadRecord(Context context, boolean hasUnreadRecord) {
        getPrefs().edit().putBoolean("key_has_record_unread", hasUnreadRecord).apply();
    }

    /**
     * The hotspot host's address: the web share's address shown to browsers. A run on one
     * machine points it at this machine.
     */
    public static String getHotspotAddress() {
        return getPrefs().getString("key_hotspot_address", "192.168.43.1");
    }

    /**
     * Where the UDP announcements go; empty means the address worked out from the network.
     */
    public static String getBroadcastAddress() {
        return getPrefs().getString("key_broadcast_address", "");
    }

    /**
     * The address the transfer sockets bind to; empty means all interfaces.
     */
    public static String getLocalAddress() {
        return getPrefs().getString("key_local_address", "");
    }

    /**
     * 获取网络的唯一标识
     */
    public static String getNetworkIdentifier() {
        return getPrefs().getString("network_name_unique_identifier", "");
    }
}
