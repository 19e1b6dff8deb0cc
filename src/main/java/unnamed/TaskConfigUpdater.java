package unnamed;

import com.my.file.free.TheApplication;

/**
 * The logger-notification switch. The user's choice is stored; until the user chooses, the cloud
 * drawer config (its authority switch) decides. Every change is posted as DisplayMode.ofThird so
 * the drawer row follows.
 */
public class TaskConfigUpdater {

    private static final String KEY_LOCAL_SWITCH = "key_logger_switch_local";

    private static final TaskConfigUpdater INSTANCE = new TaskConfigUpdater();

    public static TaskConfigUpdater getInstance() {
        return INSTANCE;
    }

    private PreferenceCache prefs() {
        return PreferenceCache.getInstance(TheApplication.getAppContext());
    }

    public boolean isEnabled() {
        int local = prefs().getInt(KEY_LOCAL_SWITCH, SwitchValues.unset);
        if (local == SwitchValues.on) {
            return true;
        } else if (local == SwitchValues.off) {
            return false;
        }
        DrawerConfig config = ABConfigManager.getInstance().getDrawerConfig();
        return config != null && config.isAuthoritySwitch();
    }

    /**
     * Flips the switch and stores the user's choice; returns the new state.
     */
    public boolean toggle() {
        boolean enabled = !isEnabled();
        prefs().putInt(KEY_LOCAL_SWITCH, enabled ? SwitchValues.on : SwitchValues.off);
        TheApplication.getEventBus().post(DisplayMode.ofThird(enabled));
        return enabled;
    }

    /**
     * A changed cloud test overrides the user's choice; otherwise the cloud only decides while
     * the user has not chosen.
     */
    public void onDrawerConfigChanged(DrawerConfig config, boolean change) {
        if (change) {
            prefs().putInt(KEY_LOCAL_SWITCH, SwitchValues.unset);
        }
        TheApplication.getEventBus().post(DisplayMode.ofThird(isEnabled()));
    }
}
