/*
 * Presenter for the home screen that turns each user action into a call on the view plus one usage
 * stat. onCreate registers eventListener on the default EventBus, and onDestroy unregisters it and
 * drops the view. After that, the handlers skip the view but still report. tabIndex, set by
 * onTabSelected, chooses between home and storage stat ids, and storagePath holds the latest path
 * delivered by a StringHolder event.
 */
package com.my.file.free.home;

import android.content.Intent;
import android.widget.Toast;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.eventbus.MainThreadSubscriber;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.StatisticsBean;
import unnamed.StatisticsReporter;
import unnamed.StringHolder;

public class HomePresenter implements HomeContract.Presenter{
    private HomeContract.View view;

    /**
     * Time of the last back press that showed the exit toast. It is 0 at start, so the first press
     * always shows the toast.
     */
    private long lastBackPressTime;
    /**
     * 0 means the first tab; reportHomeTab and reportSearch choose their ids from it.
     */
    private int tabIndex = 0;
    /**
     * Null until the first StringHolder event arrives, so getCurrentPath returns null before then.
     */
    private String storagePath;

    HomePresenter(HomeContract.View v){
        view = v;
    }

    @Override
    public void onCreate(Intent intent) {
        // Registers without checking, so each onCreate needs an onDestroy before the next one;
        // EventBus rejects a second registration of the same subscriber.
        EventBus.getDefault().register(eventListener);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(eventListener)) {
            EventBus.getDefault().unregister(eventListener);
        }
        // With the view nulled, every later callback treats the screen as gone.
        view = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    /**
     * Two presses within 2000 ms are needed to exit. Example: a press at 10000 ms shows the toast.
     * A second press at 11500 ms (1500 ≤ 2000) calls callSuperBackPressed, while one at 12500 ms
     * (2500 > 2000) shows the toast again and restarts the window.
     */
    @Override
    public void onBackPressed(boolean shouldHandle) {
        if (view == null)
            return;

        if(!shouldHandle) {
            return;
        }

        long current = System.currentTimeMillis();
        if (current - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(TheApplication.getAppContext(), R.string.main_double_click_exit_app_tips, Toast.LENGTH_SHORT).show();
        } else {
            view.callSuperBackPressed();
        }
    }

    /**
     * The index is only updated while a view is attached, but the stat is always sent; after
     * onDestroy it uses the last stored tabIndex.
     */
    @Override
    public void onTabSelected(int index) {
        if (view != null) {
            tabIndex = index;
            view.updateActionBar(tabIndex);
        }
        reportHomeTab();
    }

    @Override
    public void onToolsClick() {
        if (view != null) {
            view.onSelectionStart(1);
        }
        reportToolTap();
    }

    @Override
    public void onSearchClick() {
        if (view != null) {
            view.openSearch();
        }
        reportSearch();
    }

    @Override
    public void onMenuClick() {
        if (view != null) {
            view.showMoreMenu();
        }
        reportMenu();
    }

    @Override
    public void onCreateClick() {
        if (view != null) {
            view.showCreateFolderDialog();
        }
        reportCreate();
    }

    @Override
    public void onSortClick() {
        if (view != null) {
            view.showSortDialog();
        }
        reportSort();
    }

    @Override
    public String getCurrentPath() {
        return storagePath;
    }

    /**
     * Keeps the newest path from StringHolder events, delivered on the main thread, for
     * getCurrentPath.
     */
    private MainThreadSubscriber<StringHolder> eventListener = new MainThreadSubscriber<StringHolder>() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void onEventMainThread(StringHolder event) {
            storagePath = event.value;
        }
    };

    /**
     * Reads tabIndex after onTabSelected has stored it, so the id matches the tab just chosen.
     */
    private void reportHomeTab() {
        StatisticsBean statisticsBean = StatisticsBean.create();
        statisticsBean.operateId = tabIndex == 0 ? "c000_home_cate" : "c000_home_stor";
        StatisticsReporter.reportStatistics(statisticsBean);
    }

    private void reportToolTap() {
        StatisticsBean statisticsBean = StatisticsBean.create();
        statisticsBean.operateId = "c000_home_tool";
        StatisticsReporter.reportStatistics(statisticsBean);
    }

    private void reportSearch() {
        StatisticsBean statisticsBean = StatisticsBean.create();
        statisticsBean.operateId = tabIndex == 0 ? "c000_home_search" : "c000_stor_search";
        StatisticsReporter.reportStatistics(statisticsBean);
    }

    private void reportMenu() {
        StatisticsBean statisticsBean = StatisticsBean.create();
        statisticsBean.operateId = "c000_stor_caidan";
        StatisticsReporter.reportStatistics(statisticsBean);
    }

    private void reportCreate() {
        StatisticsBean statisticsBean = StatisticsBean.create();
        statisticsBean.operateId = "c000_stor_creat";
        StatisticsReporter.reportStatistics(statisticsBean);
    }

    private void reportSort() {
        StatisticsBean statisticsBean = StatisticsBean.create();
        statisticsBean.operateId = "c000_stor_sort";
        StatisticsReporter.reportStatistics(statisticsBean);
    }
}
