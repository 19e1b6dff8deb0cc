/*
 * Stores two on/off flags, for memory auto clean and app-uninstall auto clean, in the shared
 * PreferenceCache under fixed keys. Each flag reads as false until it is set. A single instance is
 * reached through getInstance, and every getter and setter first fetches the cache again if the
 * field is still null.
 */
package unnamed;

import com.my.file.free.TheApplication;

public class AutoCleanSettings {
    private String appUninstallSetting = "appuninstall_auto_clean";
    private String memoryCleanSetting = "memmory_auto_clean";
    private PreferenceCache prefs;

    /**
     * Runs once, on the first getInstance call, when the JVM initializes SingletonHolder.
     */
    private AutoCleanSettings() {
        prefs = PreferenceCache.getInstance(TheApplication.getAppContext());
    }

    public static AutoCleanSettings getInstance() {
        return SingletonHolder.instance;
    }

    public boolean isMemoryAutoClean() {
        // Retries the cache lookup, so a null result at construction does not stay for good.
        if (prefs == null) {
            prefs = PreferenceCache.getInstance(TheApplication.getAppContext());
        }

        return prefs.getBoolean(memoryCleanSetting, false);
    }

    public void setMemoryAutoClean(boolean enable) {
        if (prefs == null) {
            prefs = PreferenceCache.getInstance(TheApplication.getAppContext());
        }
        prefs.putBoolean(memoryCleanSetting, enable);
    }

    public boolean isAppUninstallAutoClean() {
        if (prefs == null) {
            prefs = PreferenceCache.getInstance(TheApplication.getAppContext());
        }

        return prefs.getBoolean(appUninstallSetting, false);
    }

    public void setAppUninstallAutoClean(boolean enable) {
        if (prefs == null) {
            prefs = PreferenceCache.getInstance(TheApplication.getAppContext());
        }
        prefs.putBoolean(appUninstallSetting, enable);
    }

    private static class SingletonHolder {
        private static final AutoCleanSettings instance = new AutoCleanSettings();
    }
}
