/*
 * Shows the app-lock settings with two options. The first is when to relock, picked from a popup
 * list built from the pupup_window_lock_options string array. The second is whether newly
 * installed apps are monitored. initListeners shows the current LockManager value in the text view
 * and the popup. The popup's dismiss listener writes the choice back, with index 0 meaning lock on
 * leave. The new-app switch is toggled through NewAppInstallMonitor, and the returned state drives
 * both the switch's selected look and a toast.
 */
package com.my.file.free.function.applock.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.my.file.free.BaseActivity;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.util.BitmapDisplayUtils;
import com.my.file.free.util.ScreenUtils;

import unnamed.AppSelectPopup;
import unnamed.LockManager;
import unnamed.NewAppInstallMonitor;

public class AppLockSettingActivity extends BaseActivity {

    private TextView titleView;//标题
    private ImageView backButton;//返回键
    private View lockOptionsLayout, lockOptionsArrow, bottomLine;
    private TextView lockOptionsShow;
    private AppSelectPopup lockOptionsPopup;
    private ImageView newAppSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock_setting);
        initViews();
        initListeners();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.common_applock_bar_layout_back);
        titleView = (TextView) findViewById(R.id.common_applock_bar_layout_title);

        titleView.setText(R.string.app_lock_setting_title);

        lockOptionsArrow = findViewById(R.id.fragment_app_lock_lock_options_arrow);
        lockOptionsLayout = findViewById(R.id.fragment_app_lock_lock_options_layout);
        lockOptionsShow = (TextView) findViewById(R.id.fragment_app_lock_lock_options_show);
        bottomLine = findViewById(R.id.fragment_app_lock_set_psd_bottom_line3);
        // The 16 dp padding is converted to pixels once and captured by the popup's row styling.
        final int paddingLeft = BitmapDisplayUtils.dpToPx(16.0F);
        // onItemViewCreated styles each option row the popup creates.
        lockOptionsPopup = new AppSelectPopup(lockOptionsShow, R.array.pupup_window_lock_options){
            @Override
            public void onItemViewCreated(TextView view) {
                view.setTextSize(13);
                view.setTextColor(0xff666666);
                view.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                view.setPadding(paddingLeft, 0, 0, 0);
                view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
        };
        newAppSwitch = (ImageView) findViewById(R.id.new_app_switch);
        newAppSwitch.setSelected(NewAppInstallMonitor.getInstance().isEnabled());
    }

    private void initListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickChecker comes from BaseActivity; a fast repeat click on the same view id is
                // ignored, so back does not fire twice.
                if (!clickChecker.isFastClick(v.getId())) {
                    onBackPressed();
                }
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickChecker.isFastClick(v.getId())) {
                    onBackPressed();
                }

            }
        });
        lockOptionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to bottomLine.
                lockOptionsPopup.show(bottomLine);
            }
        });
        lockOptionsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismiss, even one with no new choice, so the current selection is
                // written again each time.
                LockManager.getInstance().setLockOnLeave(lockOptionsPopup.getSelectedIndex() == 0);
            }
        });
        String[] options = getResources().getStringArray(R.array.pupup_window_lock_options);
        // With fewer than two options, neither the text nor the popup selection is set here. Only
        // the off case sets the popup's selected index explicitly.
        if (options != null && options.length >= 2) {
            if (LockManager.getInstance().isLockedOnLeave()) {
                lockOptionsShow.setText(options[0]);
            } else {
                lockOptionsShow.setText(options[1]);
                lockOptionsPopup.setSelectedIndex(1);
            }
        }

        newAppSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggleMonitor returns the new state, and both the switch and the toast use it,
                // so the UI follows the monitor rather than the view's previous state.
                boolean selected = NewAppInstallMonitor.getInstance().toggleMonitor();
                v.setSelected(selected);
                ScreenUtils.showToast(TheApplication.getInstance(), selected ? getString(R.string.lock_new_app_enable) : getString(R.string.lock_new_app_disable));

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clearing the listener stops a dismiss during teardown from writing to LockManager.
        lockOptionsPopup.setOnDismissListener(null);

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
