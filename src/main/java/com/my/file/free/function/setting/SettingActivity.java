/*
 * Builds a settings screen of on/off switches, each backed by a singleton that owns the real
 * setting. In onCreate each switch's selected state is read from its singleton, and onClick
 * toggles through the same singleton, then shows the returned state on the view with a matching
 * toast. The Wi‑Fi switch can also change from outside: a main-thread EventBus subscriber,
 * registered in onCreate and removed in onDestroy, sets it from each FlagEvent. A GDPR row opens
 * GDPRSettingActivity and is visible only when two conditions both hold.
 */
package com.my.file.free.function.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.my.file.free.BaseActivity;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.eventbus.FlagEvent;
import com.my.file.free.eventbus.MainThreadSubscriber;
import com.my.file.free.home.gdpr.GDPRSettingActivity;
import com.my.file.free.ui.view.SearchTitleListener;
import com.my.file.free.ui.view.SearchTitleView;
import com.my.file.free.util.ScreenUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.GdprManager;
import unnamed.LossSpaceMonitor;
import unnamed.PreferenceCache;
import unnamed.TaskConfigUpdater;
import unnamed.UninstallMonitor;
import unnamed.WidgetConfigUpdater;
import unnamed.WifiAutoScanManager;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView smartCleanSwitch;
    /**
     * Held as a field, unlike the USB, low-space and log switches, because the EventBus subscriber
     * updates it after onCreate returns.
     */
    private ImageView wifiSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        SearchTitleView mSearch = (SearchTitleView) findViewById(R.id.search_title);
        mSearch.setTitleName(getString(R.string.drawer_setting));
        mSearch.setDisplayVisibility(false);
        mSearch.setSearchIconVisibility(false);
        mSearch.setSortVisibility(false);
        // The title bar hides its display, search and sort controls, leaving the back action,
        // which closes this screen.
        mSearch.setClickCallBack(new SearchTitleListener() {
            @Override
            public void onBackClick() {
                SettingActivity.this.finish();
            }
        });

        ImageView mUsbSwitch = findViewById(R.id.setting_usb_switch);
        mUsbSwitch.setOnClickListener(this);
        ImageView mLowSpaceSwitch = findViewById(R.id.setting_lowspace_switch);
        mLowSpaceSwitch.setOnClickListener(this);
        ImageView mLoggerNotificationSwitch = (ImageView) findViewById(R.id.setting_log_switch);
        mLoggerNotificationSwitch.setOnClickListener(this);
        smartCleanSwitch = (ImageView) findViewById(R.id.smart_clean_switch);
        // Selected means on; reading the singleton here makes the switch show the stored setting
        // each time the screen is created.
        smartCleanSwitch.setSelected(UninstallMonitor.getInstance().isSwitchOn());
        smartCleanSwitch.setOnClickListener(this);

        wifiSwitch = findViewById(R.id.setting_wifi_switch);
        wifiSwitch.setSelected(WifiAutoScanManager.getInstance().isAutoScanEnabled());
        wifiSwitch.setOnClickListener(this);
        // The guard keeps a second register call for the same subscriber from reaching EventBus,
        // which rejects duplicate registrations.
        if (!EventBus.getDefault().isRegistered(mainThreadListener)) {
            EventBus.getDefault().register(mainThreadListener);
        }

        mUsbSwitch.setSelected(WidgetConfigUpdater.getInstance().isEnabled());
        mLoggerNotificationSwitch.setSelected(TaskConfigUpdater.getInstance().isEnabled());
        mLowSpaceSwitch.setSelected(LossSpaceMonitor.getInstance().isMonitorEnabled());

        final View lineGDPR = findViewById(R.id.gdpr_line);
        // Hidden first, then shown only if GDPR is enabled and the cached "show_gdpr" flag is
        // true; a missing flag defaults to false, so the row stays hidden.
        lineGDPR.setVisibility(View.GONE);
        PreferenceCache pc = PreferenceCache.getInstance(TheApplication.getInstance());
        boolean showGdpr = pc.getBoolean("show_gdpr", false);
        boolean enable = GdprManager.getInstance().isEnabled();
        if(enable && showGdpr){
            lineGDPR.setVisibility(View.VISIBLE);
        }
        // The listener is attached even when the row is gone; a hidden row receives no clicks.
        lineGDPR.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                startActivity(new Intent(SettingActivity.this, GDPRSettingActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        // Switch states are not refreshed here; apart from Wi‑Fi events, they are read only in
        // onCreate.
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the destroyed activity's subscriber no longer
        // receives FlagEvents.
        if (EventBus.getDefault().isRegistered(mainThreadListener)) {
            EventBus.getDefault().unregister(mainThreadListener);
        }
    }

    /**
     * Created when the activity object is constructed, so it exists before onCreate registers it.
     * ThreadMode.MAIN delivers each FlagEvent on the UI thread, where changing the view is
     * allowed, whatever thread posted it.
     */
    private final MainThreadSubscriber<FlagEvent> mainThreadListener = new MainThreadSubscriber<FlagEvent>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(FlagEvent event) {
            wifiSwitch.setSelected(event.enabled);
        }
    };

    @Override
    public void onClick(View v) {
        boolean open;
        // Each case keeps the same order: toggle the setting, take the returned new state, mark
        // the clicked view v with it, then toast the enabled or disabled message.
        switch (v.getId()) {
            case R.id.setting_usb_switch:
                open = WidgetConfigUpdater.getInstance().toggle();
                v.setSelected(open);
                ScreenUtils.showToast(TheApplication.getAppContext(), open ? R.string.toast_usb_plugin_switch_enable : R.string.toast_usb_plugin_switch_disable);
                break;
            case R.id.setting_lowspace_switch:
                open = LossSpaceMonitor.getInstance().toggleMonitor();
                v.setSelected(open);
                ScreenUtils.showToast(TheApplication.getAppContext(), open ? R.string.toast_low_space_switch_enable : R.string.toast_low_space_switch_disable);
                break;
            case R.id.setting_log_switch:
                // Resets the cached "permission_interval" to 0 on every click of this switch,
                // whether it turns on or off.
                PreferenceCache.getInstance(TheApplication.getInstance()).putLong("permission_interval", 0);
                open = TaskConfigUpdater.getInstance().toggle();
                v.setSelected(open);
                ScreenUtils.showToast(TheApplication.getAppContext(), open ? R.string.toast_logger_notification_switch_enable : R.string.toast_logger_notification_switch_disable);
                break;
            case R.id.setting_wifi_switch:
                open = WifiAutoScanManager.getInstance().toggleAutoScan();
                v.setSelected(open);
                ScreenUtils.showToast(TheApplication.getAppContext(), open ? R.string.toast_wifi_scan_notification_switch_enable : R.string.toast_wifi_scan_notification_switch_disable);
                break;
            case R.id.smart_clean_switch:
                open = UninstallMonitor.getInstance().toggle();
                v.setSelected(open);
                ScreenUtils.showToast(TheApplication.getAppContext(), open ? R.string.toast_logger_smartclean_switch_enable : R.string.toast_logger_smartclean_switch_disable);
                break;
            // Clicks from any other view are ignored.
            default:
                break;
        }
    }
}
