/*
 * Settings page for the lock-screen feature: a switch row and, except for test group "b", a link
 * to the wallpaper settings page. The locker state comes from the remote lock config in
 * ABConfigManager when one exists, and otherwise from the stored key_is_locker_open preference.
 * After the first user toggle, key_is_locker_user_change makes toggleLocker read only the stored
 * preference. Each toggle writes both preferences and passes the new state to LockManager.
 */
package com.my.file.free.function.wallpaper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.bd.ad.AdSdkApi;
import com.my.file.free.BaseActivity;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.abtest.ABTest;
import com.my.file.free.function.brightestflashlightpro.lock.LockManager;

import unnamed.ABConfigManager;
import unnamed.PreferenceCache;
import unnamed.ToolLockerAdBlockConfig;
import unnamed.ToolLockerConfig;

public class LockerSettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private ImageView backIcon;
    private ImageView searchIcon;

    private LinearLayout smartLockerLayout;
    private ImageView smartLockerIcon;

    private TextView wallpaperSettingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locker_setting);
        initViews();
        // Runs after initViews because it writes to the views found there.
        updateSmartLockerState();
        bindClicks();
    }


    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_common_action_bar_title);
        backIcon = (ImageView) findViewById(R.id.iv_common_action_bar_back);
        searchIcon = (ImageView) findViewById(R.id.iv_common_action_bar_search);
        searchIcon.setVisibility(View.GONE);

        smartLockerLayout = (LinearLayout) findViewById(R.id.ll_setting_smart_locker);
        smartLockerIcon = (ImageView) findViewById(R.id.iv_setting_smart_locker);

        wallpaperSettingView = (TextView) findViewById(R.id.tv_wallpaper_setting);
    }

    private void updateSmartLockerState() {
        titleView.setText(R.string.locker_screen_setting_title);

        boolean lockerOpen = isLockerOpen();
        // When the locker is on, the whole row is hidden. In the else branch lockerOpen is false,
        // so the icon always starts unselected.
        if (lockerOpen) {
            smartLockerLayout.setVisibility(View.GONE);
        } else {
            ToolLockerAdBlockConfig adBlockConfig = ABConfigManager.getInstance().getToolLockConfig();
            boolean noAdUser = AdSdkApi.isNoad(TheApplication.getAppContext());
            // Without an ad-block config the row is hidden for any no-ad user; with one, only when
            // the config also blocks the locker.
            boolean showAdFree = noAdUser;
            if (adBlockConfig != null) {
                showAdFree = adBlockConfig.isToolLockerBlocked() && noAdUser;
            }

            if (showAdFree) {
                smartLockerLayout.setVisibility(View.GONE);
            } else {
                smartLockerIcon.setSelected(lockerOpen);
            }
        }
    }

    private void bindClicks() {
        backIcon.setOnClickListener(this);
        titleView.setOnClickListener(this);
        smartLockerLayout.setOnClickListener(this);

        // Users in test group "b" get no wallpaper row and no click handler for it.
        if (!ABTest.getInstance().isTestUser("b")) {
            wallpaperSettingView.setVisibility(View.VISIBLE);
            wallpaperSettingView.setOnClickListener(this);
        } else {
            wallpaperSettingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps on the same view id that fastClickChecker reports as too quick are dropped before
        // any action.
        if (fastClickChecker.isFastClick(v.getId())) {
            return;
        }

        switch (v.getId()) {
            case R.id.ll_setting_smart_locker:
                // The icon is re-read from the preference that toggleLocker() just wrote.
                toggleLocker();
                smartLockerIcon.setSelected(PreferenceCache.getInstance(TheApplication.getAppContext())
                        .getBoolean("key_is_locker_open", false));
                break;
            case R.id.tv_wallpaper_setting:
                startActivity(new Intent(this, WallpaperSettingActivity.class));
                break;
            case R.id.tv_common_action_bar_title:
            case R.id.iv_common_action_bar_back:
                finish();
                break;
        }
    }

    public boolean isLockerOpen() {
        // A non-null lock config wins over the stored preference, even after the user has toggled.
        ToolLockerConfig toolLockerConfig = ABConfigManager.getInstance().getLockConfig();
        if (toolLockerConfig == null) {
            return PreferenceCache.getInstance(TheApplication.getAppContext()).getBoolean("key_is_locker_open", false);
        }
        return toolLockerConfig.isLockScreenSwitch();
    }

    public void toggleLocker() {
        PreferenceCache prefs = PreferenceCache.getInstance(TheApplication.getAppContext());
        // Before the first user toggle the current state comes from isLockerOpen; afterwards only
        // the stored preference counts. Example: the config says on and the user never toggled, so
        // current is true, false is saved and the user-change flag is set.
        boolean currentState = prefs.getBoolean("key_is_locker_user_change", false)
                ? prefs.getBoolean("key_is_locker_open", false) : isLockerOpen();
        boolean newState = !currentState;
        prefs.putBoolean("key_is_locker_open", newState);
        prefs.putBoolean("key_is_locker_user_change", true);
        LockManager.getInstance().setLockEnabled(newState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
