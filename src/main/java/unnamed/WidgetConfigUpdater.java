package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.my.file.free.TheApplication;
import com.my.file.free.function.tip.activity.UsbStateActivity;

/**
 * The USB-plug tip switch. While on, plugging the phone in (power connected) opens the USB tip
 * page. The user's choice is stored; until the user chooses, the cloud drawer config decides.
 * Every change is posted as DisplayMode.ofFirst so the drawer row follows.
 */
public class WidgetConfigUpdater {

    private static final String KEY_LOCAL_SWITCH = "key_usb_switch_local";

    private static WidgetConfigUpdater instance;

    private boolean registered;

    private final BroadcastReceiver plugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction()) && !TheApplication.sTipBlocked) {
                Intent tip = new Intent(context, UsbStateActivity.class);
                tip.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(tip);
            }
        }
    };

    private WidgetConfigUpdater() {
        if (isEnabled()) {
            register();
        }
    }

    public static synchronized WidgetConfigUpdater getInstance() {
        if (instance == null) {
            instance = new WidgetConfigUpdater();
        }
        return instance;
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
        return config != null && config.isUsbSwitch();
    }

    /**
     * Flips the switch and stores the user's choice; returns the new state.
     */
    public boolean toggle() {
        boolean enabled = !isEnabled();
        prefs().putInt(KEY_LOCAL_SWITCH, enabled ? SwitchValues.on : SwitchValues.off);
        apply(enabled);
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
        apply(isEnabled());
    }

    private void apply(boolean enabled) {
        if (enabled) {
            register();
        } else if (registered) {
            TheApplication.getAppContext().unregisterReceiver(plugReceiver);
            registered = false;
        }
        TheApplication.getEventBus().post(DisplayMode.ofFirst(enabled));
    }

    private void register() {
        if (!registered) {
            TheApplication.getAppContext().registerReceiver(plugReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
            registered = true;
        }
    }
}
