/*
 * Runs the first app-lock setup. The user picks apps from a grouped list, and the lock button
 * calls presenter.confirm on a PreLockPresenterImpl. The presenter answers through PreLockView
 * callbacks: showPermissionPrompt inflates a usage-access prompt, dismissPermissionPrompt opens
 * PsdSettingActivity for a result with request code 1, and onActivityResult passes the returned
 * password and recovery fields to presenter.applySettings. showSavedCount then opens
 * ApplockSuccessActivity and finishes. Each resume shows an overlay-permission dialog while that
 * permission is missing. With the "form_guide" extra, the screen runs in guide mode: the header is
 * hidden, system back is ignored, and recordAction reports statistics.
 */
package com.my.file.free.function.applock.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.applock.model.bean.LockerItemList;
import com.my.file.free.function.applock.view.SearchBarLayout;
import com.my.file.free.home.HomeGuide;
import com.my.file.free.home.MainActivity;
import com.my.file.free.home.guideanalyze.GuideAnalyzeActivity;
import com.my.file.free.ui.widget.ExpandableGroupAdapter;
import com.my.file.free.ui.widget.FloatingGroupExpandableListView;
import com.my.file.free.util.ScreenUtils;
import com.my.file.free.util.Logger2;
import com.my.file.free.util.imageloader.ImageLoader2;

import java.util.List;

import unnamed.ABConfigManager;
import unnamed.CustomDialog;
import unnamed.DrawerConfig;
import unnamed.LockerExpandableAdapter;
import unnamed.PreLockContract;
import unnamed.PreLockModelImpl;
import unnamed.PreLockPresenterImpl;
import unnamed.PreferenceCache;
import unnamed.StatisticsBean;
import unnamed.StatisticsReporter;

public class AppLockPreActivity extends BaseProgressActivity implements PreLockContract.PreLockView {

    private SearchBarLayout searchBar;
    private TextView titleView;
    private ImageView backButton;
    private FloatingGroupExpandableListView floatListView;
    private TextView tipView;
    private ImageView lockButton;
    private PreLockContract.PreLockPresenter presenter;
    private ViewStub permissionStub;
    private LockerExpandableAdapter adapter;

    private boolean wifiScan;
    private CustomDialog floatingDialog;

    private HomeGuide homeGuide;

    private boolean fromGuide;
    private DrawerConfig cleanGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock_pre);
        ImageLoader2.init(getApplicationContext());
        ImageLoader2.getInstance().register((Object) this);

        // The key is spelled "form_guide" here and in the extras this screen passes on, so callers
        // must use the same spelling.
        fromGuide = getIntent().getBooleanExtra("form_guide", false);

        initViews();
        initListeners();
        // loadData runs only after initViews has created the presenter and initListeners has
        // attached the handlers, so its callbacks find the views and listeners in place.
        presenter.loadData();
    }

    private void initViews() {
        searchBar = (SearchBarLayout) findViewById(R.id.activity_applock_pre_search_bar);
        findViewById(android.R.id.content).setBackgroundColor(0xFFFF6757);

        // In guide mode the header is hidden and a next button is shown. Its label and target
        // depend on the drawer config's analysis-guide switch. When the switch is on, the button
        // opens GuideAnalyzeActivity. When the switch is off or the config is null, it marks the
        // guide as shown and opens MainActivity with the guide extra.
        if (fromGuide) {
            TheApplication.getInstance().setGuideMode(true);
            findViewById(R.id.activity_applock_pre_header).setVisibility(View.INVISIBLE);

            findViewById(R.id.guide_from).setVisibility(View.VISIBLE);
            TextView textView = (TextView) findViewById(R.id.clean_guid_next);
            cleanGuide = ABConfigManager.getInstance().getDrawerConfig();
            if (cleanGuide != null && cleanGuide.isAnalysisGuideSwitch()) {
                textView.setText(getText(R.string.no_now));
            } else {
                textView.setText(getText(R.string.start_now));
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cleanGuide != null && cleanGuide.isAnalysisGuideSwitch()) {
                        recordAction("c000_lock_skip");
                        startActivity(new Intent(AppLockPreActivity.this, GuideAnalyzeActivity.class));
                        finish();
                    } else {
                        // The key is built by concatenation, giving "first_guide_show16".
                        PreferenceCache.getInstance(TheApplication.getContext()).putBoolean("first_guide_show" + 16, true);
                        Intent intent = new Intent(AppLockPreActivity.this, MainActivity.class);
                        intent.putExtra("form_guide", true);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        }

        lockButton = (ImageView) findViewById(R.id.activity_applock_pre_lock);
        backButton = (ImageView) findViewById(R.id.common_applock_bar_layout_back);
        backButton.setColorFilter(Color.WHITE);
        titleView = (TextView) findViewById(R.id.common_applock_bar_layout_title);
        titleView.setText(R.string.activity_applock_title);
        titleView.setTextColor(Color.WHITE);
        floatListView = (FloatingGroupExpandableListView) findViewById(R.id.activity_applock_pre_float_view);
        tipView = (TextView) findViewById(R.id.activity_applock_pre_tip1);
        permissionStub = (ViewStub) findViewById(R.id.activity_applock_pre_permisstion);
        // Called before the presenter exists so the tip shows a count of zero from the start;
        // showLockedCount needs only tipView.
        showLockedCount(0);

        presenter = new PreLockPresenterImpl(this, new PreLockModelImpl());
    }

    private void initListeners() {

        searchBar.setOnSearchActionLisenter(new SearchBarLayout.OnSearchActionListener() {
            @Override
            public void onSearch(Editable s) {
                if (presenter != null) {
                    presenter.search(s.toString().trim());
                }
            }

            @Override
            public void onSearchClosed() {
                titleView.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSearchOpened() {
                titleView.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.INVISIBLE);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports exit type 2, where system back reports 1. This handler calls
                // super.onBackPressed directly, so it is not blocked in guide mode. With no open
                // search and a null presenter, it does nothing.
                if (searchBar != null && !searchBar.closeSearch()) {
                    if (presenter != null) {
                        StatisticsReporter.reportStatisticsFields("c000_Locker_exit", String.valueOf(2));
                        AppLockPreActivity.super.onBackPressed();
                        searchBar.hideSoftInput(AppLockPreActivity.this);
                        presenter.detachView();
                    }
                } else if (presenter != null) {
                    presenter.search(null);
                }

            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed, so a title tap does nothing in guide mode.
                onBackPressed();
            }
        });
        floatListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (adapter != null) {
                    // Group 0 and every other group are reported under different statistics keys
                    // before the selection is toggled.
                    switch (groupPosition) {
                        case 0:
                            StatisticsReporter.reportStatisticsFields("c000_Locker_reapp");

                            break;
                        default:
                            StatisticsReporter.reportStatisticsFields("c000_Locker_othapp");

                            break;
                    }
                    // This handler makes no presenter call. The presenter is next involved when
                    // the lock button calls confirm.
                    adapter.toggleChildSelected(groupPosition, childPosition);
                }
                return true;
            }
        });

        floatListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                switch (groupPosition) {
                    case 0:
                        StatisticsReporter.reportStatisticsFields("c000_Locker_re");
                        break;
                    default:
                        StatisticsReporter.reportStatisticsFields("c000_Locker_other");
                        break;
                }
            }
        });

        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.confirm();
                }
                StatisticsReporter.reportStatisticsFields("c000_Locker_lock");
                // recordAction reports only when the screen was opened from the guide.
                recordAction("c000_lcok_lock");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so returning from the overlay settings without granting the
        // permission shows the dialog again.
        showOverlayPermissionDialog();

        initHomeGuide();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // homeGuide is assigned in onResume, and onResume always runs before onPause, so the field
        // is set here.
        homeGuide.stop();
    }


    private void initHomeGuide() {
        // A new HomeGuide is created and started on each resume and stopped on each pause. Only
        // onFinish reports anything.
        homeGuide = new HomeGuide(this);
        homeGuide.setCallback(new HomeGuide.Callback() {
            @Override
            public void onFinish() {
                recordAction("c000_lock_end");
            }

            @Override
            public void onCancel() {

            }
        });
        homeGuide.start();
    }

    private void recordAction(String actionKey) {
        // Outside guide mode this call does nothing. In guide mode it sends a statistic with the
        // given operateId and writes a debug log.
        if (fromGuide) {
            StatisticsBean bean = StatisticsBean.create();
            bean.operateId = actionKey;
            StatisticsReporter.reportStatistics(bean);
            Logger2.debug("CleanTrashActivity", actionKey);
        }
    }

    private void showOverlayPermissionDialog() {
        // The overlay permission is checked at runtime only from API 23, so older devices never
        // see the dialog.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
            if (floatingDialog == null) {
                int screenWidth = ScreenUtils.getScreenWidth();
                int screenHeight = ScreenUtils.getScreenHeight();
                // Falls back to 1080 by 1920 when the screen size is unknown. The dialog is then
                // (int)(1080 * 0.8888889f) = 960 wide and (int)(1920 * 0.390625f) = 750 tall.
                if (screenWidth <= 0 || screenHeight <= 0) {
                    screenWidth = 1080;
                    screenHeight = 1920;
                }

                int width = (int) (screenWidth * 0.8888889f);
                int height = (int) (screenHeight * 0.390625f);
                // Built once and reused on later resumes. setCancelable(false) leaves the jump and
                // close buttons as the ways to dismiss it.
                floatingDialog = new CustomDialog.Builder(this)
                        .setLayout(R.layout.float_permission_floting_window)
                        .setGravity(width, height).setCancelable(false)
                        .setOnClickListener(R.id.jump, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the system overlay-permission settings by action string
                                // and dismisses the dialog. The outcome is checked again on the
                                // next onResume.
                                Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                                AppLockPreActivity.this.startActivity(intent);
                                if (floatingDialog != null && floatingDialog.isShowing()) {
                                    floatingDialog.dismiss();
                                }
                            }
                        }).setOnClickListener(R.id.close, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (floatingDialog != null && floatingDialog.isShowing()) {
                                    floatingDialog.dismiss();
                                }
                            }
                        }).build();
                RelativeLayout html = (RelativeLayout) floatingDialog.findView(R.id.head);
                ViewGroup.LayoutParams params = html.getLayoutParams();
                // The header takes half the dialog height less 30 px; for example, 750 / 2 - 30 =
                // 345 with integer division.
                params.height = height / 2 - 30;
                html.setLayoutParams(params);
            }
            // The isShowing check keeps a repeated resume from showing the same dialog again.
            if (!floatingDialog.isShowing()) {
                floatingDialog.show();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one dismissPermissionPrompt uses. A non-OK result, null data or
        // missing extras leave the settings unapplied.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String recoveryAnswer = bundle.getString("psd_answer_word");
                        String recoveryQuestion = bundle.getString("psd_question_word");
                        String passwd = bundle.getString("psd_graphical_passcode");
                        // Kept in a field because it is used later, when showSavedCount passes it
                        // to ApplockSuccessActivity.
                        wifiScan = bundle.getBoolean("psd_open_wifiscan");
                        boolean lockAfterLeave = bundle.getBoolean("psd_lock_options");
                        if (presenter != null) {
                            // The argument order is password, answer, question, then lock option,
                            // which differs from the order the bundle is read in. Keep the mapping
                            // when editing.
                            presenter.applySettings(passwd, recoveryAnswer, recoveryQuestion, lockAfterLeave);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        //禁止改回引导返回结束
        if (fromGuide) {
            return;
        }

        // With no open search, this reports exit type 1, lets the base class finish, hides the
        // keyboard and detaches the presenter; all of this is skipped when the presenter is null.
        // When closeSearch returns true, search(null) is sent instead.
        if (searchBar != null && !searchBar.closeSearch()) {
            if (presenter != null) {
                StatisticsReporter.reportStatisticsFields("c000_Locker_exit", String.valueOf(1));
                super.onBackPressed();
                searchBar.hideSoftInput(this);
                presenter.detachView();
            }
        } else if (presenter != null) {
            presenter.search(null);
        }
    }


    @Override
    protected void onDestroy() {
        if (searchBar != null) {
            searchBar.hideSoftInput(this);
        }
        ImageLoader2.getInstance().unregister(this);

        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public void showSavedCount(int count) {

        // finish removes this setup screen, so going back from the success screen does not return
        // here.
        ApplockSuccessActivity.start(this, count, fromGuide, wifiScan);
        finish();
    }

    @Override
    public void dismissPermissionPrompt() {
        Intent intent = new Intent(this, PsdSettingActivity.class);
        // 设置应用锁密码
        intent.putExtra("psd_setting_mode", 2);
        intent.putExtra("form_guide", fromGuide);
        // Request code 1 must match the check in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    public void showPermissionPrompt() {
        // Any open search is closed before the prompt is inflated.
        searchBar.closeSearch();
        findViewById(android.R.id.content).setBackgroundColor(0xFF4384F8);
        // ViewStub.inflate throws IllegalStateException once the stub has been replaced. The empty
        // catch absorbs that, so a second call leaves the first prompt's views and listeners as
        // they were.
        try {
            permissionStub.inflate();
            ImageView back = (ImageView) findViewById(R.id.usage_permission_title_back);
            back.setColorFilter(Color.WHITE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            findViewById(R.id.view_usage_permisstion_layout_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // presenter.resume is called right after the settings screen is launched, not
                    // when the user comes back.
                    com.my.file.free.util.ScreenUtils.openUsageAccessSettings(TheApplication.getContext(), 0);
                    if (presenter != null) {
                        presenter.resume();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void showLoading() {
        showProgress();
    }

    @Override
    public void hideLoading() {
        if (isProgressShowing()) {
            hideProgress();
        }
    }

    @Override
    public void showLockedCount(int count) {
        if (tipView != null) {
            tipView.setText(getString(R.string.applock_pre_header_text1_new, count));
        }
    }

    @Override
    public void showGroups(List<LockerItemList> groups) {
        // A null list still reaches the adapter here, and only the expand loop is skipped. Every
        // group is expanded after each update.
        if (adapter == null) {
            adapter = new LockerExpandableAdapter(groups);
            ExpandableGroupAdapter adt = new ExpandableGroupAdapter(adapter);
            floatListView.setAdapter(adt);
        } else {
            adapter.setGroups(groups);
        }
        if (groups != null) {
            for (int i = 0; i < groups.size(); i++) {
                floatListView.expandGroup(i);
            }
        }
    }

    public final int mode = 1;
    private final String TAG = "AppLockPreActivity";

}
