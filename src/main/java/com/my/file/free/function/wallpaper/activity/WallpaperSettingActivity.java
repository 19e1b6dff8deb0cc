/*
 * Lets the user choose between following the system wallpaper and a custom one, and stores the
 * choice as a boolean under WallpaperPrefKeys.wallpaperFollowSystemKey. When nothing is stored
 * yet, the default is the remote lock config's wallpaper flag; it is false on Vivo or Huawei
 * channels or when there is no config. Choosing custom also opens WallpaperActivity. The static
 * MainActivity.enabled flag is cleared on create and set again when leaving by back or the action
 * bar.
 */
package com.my.file.free.function.wallpaper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.my.file.free.BaseActivity;
import com.my.file.free.R;
import com.my.file.free.home.MainActivity;

import unnamed.ABConfigManager;
import unnamed.ChannelHelper;
import unnamed.PreferenceCache;
import unnamed.ToolLockerConfig;
import unnamed.WallpaperPrefKeys;

public class WallpaperSettingActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout followSystemLayout;
    private LinearLayout customizeLayout;
    private ImageView followSystemIcon;
    private ImageView customizeIcon;

    private TextView titleView;
    private ImageView backIcon;
    private ImageView searchIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_setting);
        // Disabled while this page is open. Both onBackPressed and the action-bar back path
        // set it back to true.
        MainActivity.enabled = false;
        initViews();
        updateSelection();
        bindClicks();
    }

    private void initViews() {
        this.titleView = (TextView) this.findViewById(R.id.tv_common_action_bar_title);
        this.backIcon = (ImageView) this.findViewById(R.id.iv_common_action_bar_back);
        this.searchIcon = (ImageView) this.findViewById(R.id.iv_common_action_bar_search);
        this.searchIcon.setVisibility(View.GONE);

        this.followSystemLayout = (LinearLayout) findViewById(R.id.ll_follow_system);
        this.followSystemIcon = (ImageView) findViewById(R.id.iv_follow_system);
        this.customizeLayout = (LinearLayout) findViewById(R.id.ll_customize_wallpaper);
        this.customizeIcon = (ImageView) findViewById(R.id.iv_customize_wallpaper);
    }

    private void updateSelection() {
        titleView.setText(R.string.display_title);

        // Vivo and Huawei channels never default to following the system, whatever the config
        // says.
        boolean vivoOrHuawei = false;
        if (ChannelHelper.isVivo() || ChannelHelper.isHuawei()) {
            vivoOrHuawei = true;
        }

        boolean defaultFollow = false;
        ToolLockerConfig lockerConfig = ABConfigManager.getInstance().getLockConfig();
        if (lockerConfig != null) {
            defaultFollow = lockerConfig.isWallpaperSelect();
        }
        boolean followSystem;
        if (vivoOrHuawei) {
            followSystem = false;
        } else {
            followSystem = defaultFollow;
        }
        PreferenceCache prefs = PreferenceCache.getInstance(this.getApplicationContext());
        // A stored choice always wins. Example: nothing stored, a non-Vivo/Huawei channel and a
        // config flag of true select the follow-system icon.
        if (prefs.getBoolean(WallpaperPrefKeys.wallpaperFollowSystemKey, followSystem)) {
            followSystemIcon.setSelected(true);
            customizeIcon.setSelected(false);
        } else {
            customizeIcon.setSelected(true);
            followSystemIcon.setSelected(false);
        }
    }


    private void bindClicks() {
        this.backIcon.setOnClickListener(this);
        this.titleView.setOnClickListener(this);
        this.followSystemLayout.setOnClickListener(this);
        this.customizeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (fastClickChecker.isFastClick(v.getId())) {
            return;
        }

        switch (v.getId()) {
            case R.id.tv_common_action_bar_title:
            case R.id.iv_common_action_bar_back:
                MainActivity.enabled = true;
                finish();
                break;

            case R.id.ll_follow_system:
                boolean vivoOrHuawei = false;
                if (ChannelHelper.isVivo() || ChannelHelper.isHuawei()) {
                    vivoOrHuawei = true;
                }
                if (vivoOrHuawei) {
                    // On Vivo or Huawei a warning toast is shown, but the follow-system choice is
                    // still saved.
                    Toast.makeText(this, R.string.emui_warn, Toast.LENGTH_SHORT).show();
                }
                setFollowSystem(true);
                break;

            case R.id.ll_customize_wallpaper:
                setFollowSystem(false);
                // The custom choice is saved before the picker opens, so coming back shows the
                // custom icon selected.
                startActivity(new Intent(this, WallpaperActivity.class));
                break;
        }
    }

    private void setFollowSystem(boolean followSystem) {
        // Sets the two icons so exactly one is selected, then saves the same value.
        if (followSystem) {
            followSystemIcon.setSelected(true);
            customizeIcon.setSelected(false);
        } else {
            customizeIcon.setSelected(true);
            followSystemIcon.setSelected(false);
        }

        PreferenceCache prefs = PreferenceCache.getInstance(this.getApplicationContext());
        prefs.putBoolean(WallpaperPrefKeys.wallpaperFollowSystemKey, followSystem);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set back to true after the super call, so leaving by the system back key restores the
        // flag as the action-bar path does.
        MainActivity.enabled = true;
        finish();
    }
}
