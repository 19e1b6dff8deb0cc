/*
 * Lazily created singleton around one SharedPreferences file for profile switches. Each accessor
 * first makes sure the preferences are loaded, using the application context when init was not
 * called. Reads fall back to fixed defaults, and writes use apply. Only the flash screen locker
 * setter also tells a running service which key changed.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.my.file.free.TheApplication;

/**
 * Access to profile settings backed by SharedPreferences; the flash screen locker
 * setting is also broadcast to the service.
 */
public class SettingsStore {
    private static final String PREF_PROFILE = "profile_setting";

    private static SettingsStore instance;
    private static final Object LOCK = new Object();

    private SharedPreferences prefs;

    private SettingsStore() {
    }

    public static SettingsStore getInstance() {
        if (instance == null) {
            // Double-checked creation: the lock is taken only while the instance is still null,
            // and the second check stops two threads from both creating one.
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new SettingsStore();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // A null context is ignored and leaves any earlier preferences in place; a later call with
        // a context replaces them.
        if (context != null) {
            // MODE_MULTI_PROCESS asks Android to check the file for changes made by other
            // processes when it is opened.
            prefs = context.getSharedPreferences(PREF_PROFILE, Context.MODE_MULTI_PROCESS);
        }
    }

    public boolean isLightOnStart() {
        ensureInitialized();
        // Defaults to true when never set; the other switches here default to false.
        return prefs.getBoolean("light_on_start", true);
    }

    public void setFlashScreenLocker(boolean showIcon) {
        ensureInitialized();
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        prefs.edit().putBoolean("FLASH_SCREEN_LOCKER", showIcon).apply();
        // The broadcast carries the key name, not the new value.
        broadcastChange("FLASH_SCREEN_LOCKER");
    }

    public boolean isFlashScreenLocker() {
        ensureInitialized();
        return prefs.getBoolean("FLASH_SCREEN_LOCKER", false);
    }

    public boolean isLockNotifySwitch() {
        ensureInitialized();
        return prefs.getBoolean("LOCK_NOTIFY_SWITCH", false);
    }

    public void setLockNotifySwitch(boolean on) {
        ensureInitialized();
        // Unlike the flash screen locker setter, this change is not broadcast.
        prefs.edit().putBoolean("LOCK_NOTIFY_SWITCH", on).apply();
    }

    public boolean isClickNotifySwitch() {
        ensureInitialized();
        return prefs.getBoolean("IS_CLICK_NOTIFY_SWITCH", false);
    }

    public void setClickNotifySwitch(boolean on) {
        ensureInitialized();
        prefs.edit().putBoolean("IS_CLICK_NOTIFY_SWITCH", on).apply();
    }

    private void ensureInitialized() {
        if (prefs == null) {
            init(TheApplication.getAppContext());
        }
    }

    private void broadcastChange(String dataString) {
        // Nothing is sent while the service is not running.
        if (TheApplication.getInstance().isServiceStarted()) {
            Intent intent = new Intent("service.action_refresh_settings_data");
            intent.putExtra("service.DATA_STRING", dataString);
            // Limited to this app's own package, so only its receivers get the intent.
            intent.setPackage(TheApplication.getAppContext().getPackageName());
            TheApplication.getAppContext().sendBroadcast(intent);
        }
    }
}
