/*
 * Shows the app-lock list screen. onCreate binds the views, creates an AppLockPresenterImpl and
 * asks it to load data, and the presenter answers through the AppLockView callbacks showGroups,
 * showLockedCount, showLoading and hideLoading. Tapping an app toggles its selection in the
 * adapter and asks the presenter to save at once, but only while ScreenUtils reports the lock
 * switch on; otherwise a toast is shown and the settings screen opens. While the search bar is
 * open it hides the header controls and sends each trimmed query to presenter.search. Back, the
 * title and system back all go through handleExit.
 */
package com.my.file.free.function.applock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.applock.model.bean.LockerItemList;
import com.my.file.free.function.applock.view.SearchBarLayout;
import com.my.file.free.ui.widget.ExpandableGroupAdapter;
import com.my.file.free.ui.widget.FloatingGroupExpandableListView;
import com.my.file.free.util.ScreenUtils;
import com.my.file.free.util.ToastUtils;
import com.my.file.free.util.imageloader.ImageLoader2;

import java.util.List;

import unnamed.AppLockContract;
import unnamed.AppLockFloatAdapter;
import unnamed.AppLockModelImpl;
import unnamed.AppLockPresenterImpl;
import unnamed.StatisticsReporter;

public class AppLockActivity extends BaseProgressActivity implements AppLockContract.AppLockView {

    private TextView titleView;
    private ImageView backButton;
    private FloatingGroupExpandableListView floatListView;
    private TextView tipView;
    private View settingButton;
    private SearchBarLayout searchBar;
    private ImageView searchButton;
    /**
     * Created by the first showGroups call with a non-null list and null until then, which is why
     * the child-click handler checks it first.
     */
    private AppLockFloatAdapter adapter;

    private AppLockContract.AppLockPresenter presenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock);
        ImageLoader2.init(TheApplication.getContext());
        // Paired with the unregister call in onDestroy.
        ImageLoader2.getInstance().register((Object) this);
        initViews();
        initListeners();
    }

    private void initViews() {
        findViewById(R.id.activity_applock_header).setBackgroundColor(0);
        backButton = (ImageView) findViewById(R.id.common_applock_bar_layout_back);
        backButton.setColorFilter(Color.WHITE);
        titleView = (TextView) findViewById(R.id.common_applock_bar_layout_title);
        titleView.setTextColor(Color.WHITE);
        settingButton = findViewById(R.id.common_applock_bar_layout_setting);
        searchButton = (ImageView) findViewById(R.id.common_applock_bar_layout_search);
        tipView = (TextView) findViewById(R.id.activity_applock_tip2);
        floatListView = (FloatingGroupExpandableListView) findViewById(R.id.activity_applock_float_view);
        searchBar = (SearchBarLayout) findViewById(R.id.activity_applock_search_bar);
        titleView.setText(R.string.activity_applock_title);
        searchButton.setVisibility(View.VISIBLE);
        settingButton.setVisibility(View.VISIBLE);
        // Views are bound before the presenter is created and loadData runs, so any callback into
        // showGroups or showLockedCount finds floatListView and tipView already set.
        presenter = new AppLockPresenterImpl(this, new AppLockModelImpl());
        presenter.loadData();
    }

    private void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleExit(false);
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleExit(false);
            }
        });
        floatListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Selections can change only while the lock switch is on, and each toggle is saved
                // right away through refreshPresenter rather than when the screen closes.
                if (ScreenUtils.isAppLockSwitchOn()) {
                    if (adapter != null) {
                        adapter.toggleChildSelection(groupPosition, childPosition);
                    }
                    refreshPresenter();
                } else {
                    ToastUtils.show("请先开启开关");
                    Intent intent = new Intent(AppLockActivity.this, AppLockSettingActivity.class);
                    startActivity(intent);
                }
                // Returning true marks the click as handled in both branches.
                return true;
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsReporter.reportStatisticsFields("c000_Locker_icon");
                searchBar.openSearch();
            }
        });

        searchBar.setOnSearchActionLisenter(new SearchBarLayout.OnSearchActionListener() {
            @Override
            public void onSearch(Editable s) {
                if (presenter != null) {
                    // Trimming means a query of only spaces reaches the presenter as an empty
                    // string.
                    presenter.search(s.toString().trim());
                }
            }

            @Override
            public void onSearchClosed() {
                titleView.setVisibility(View.VISIBLE);
                settingButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSearchOpened() {
                // INVISIBLE rather than GONE keeps these controls' space in the layout while the
                // search bar is open.
                titleView.setVisibility(View.INVISIBLE);
                settingButton.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.INVISIBLE);
                searchButton.setVisibility(View.INVISIBLE);
            }
        });

        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsReporter.reportStatisticsFields("c000_Locker_set");
                Intent intent = new Intent(AppLockActivity.this, AppLockSettingActivity.class);
                startActivity(intent);
            }
        });
    }

    private void refreshPresenter() {
        if (presenter != null) {
            presenter.save();
        }
    }

    @Override
    public void onBackPressed() {
        handleExit(true);
    }

    // Closes an open search first; otherwise leaves the screen
    private void handleExit(boolean systemBack) {
        // When closeSearch returns false, the activity finishes, hides the keyboard and detaches
        // the presenter. When it returns true, search(null) is sent to the presenter instead.
        if (searchBar != null && !searchBar.closeSearch()) {
            finish();
            if (searchBar != null) {
                searchBar.hideSoftInput(this);
            }
            if (presenter != null) {
                presenter.detachView();
            }
        } else if (presenter != null) {
            presenter.search(null);
        }
    }

    @Override
    protected void onDestroy() {
        // Repeats the cleanup from handleExit, so a screen closed another way still hides the
        // keyboard and detaches the presenter.
        if (searchBar != null) {
            searchBar.hideSoftInput(this);
        }
        if (presenter != null) {
            presenter.detachView();
        }
        ImageLoader2.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * A null context does nothing. A non-Activity context, such as the application, needs
     * FLAG_ACTIVITY_NEW_TASK for Android to start an activity from it.
     */
    public static final void start(Context context) {
        if (context != null) {
            Intent i = new Intent(context, AppLockActivity.class);
            if (!(context instanceof Activity)) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(i);
        }
    }

    @Override
    public void showGroups(List<LockerItemList> groups) {
        // A null list is ignored. The first list creates the adapter wrapped in an
        // ExpandableGroupAdapter, and later lists replace its items. Every group is expanded after
        // each update; for example, three groups expand indices 0, 1 and 2.
        if (groups != null) {
            if (adapter == null) {
                adapter = new AppLockFloatAdapter(groups);
                ExpandableGroupAdapter adt = new ExpandableGroupAdapter(adapter);
                floatListView.setAdapter(adt);
            } else {
                adapter.setItems(groups);
            }
            for (int i = 0; i < groups.size(); i++) {
                floatListView.expandGroup(i);
            }
        }
    }

    @Override
    public void showLockedCount(int count) {
        // The content background follows the count: any positive count picks one color, and zero
        // or a negative count picks the other.
        if (count > 0) {
            findViewById(android.R.id.content).setBackgroundColor(0xFF4384F8);
        } else {
            findViewById(android.R.id.content).setBackgroundColor(0xFFFF7D7D);
        }
        tipView.setText(getString(R.string.applock_header_text2_new, count));
    }

    @Override
    protected void initProgress() {
    }

    @Override
    public void showLoading() {
        // The check keeps repeated loading callbacks from showing the progress a second time.
        if (!isProgressShowing())
            showProgress();
    }

    @Override
    public void hideLoading() {
        if (floatListView != null) {
            // The list is made visible when loading ends.
            floatListView.setVisibility(View.VISIBLE);
        }
        if (isProgressShowing())
            hideProgress();
    }
}
