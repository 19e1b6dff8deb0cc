/*
 * Drives the home screen's navigation drawer on the host activity, which it holds only through a
 * weak reference. It routes each drawer item click to an activity launch, a dialog, a feature
 * switch or an event. setupDrawer must run first, since it finds the DrawerLayout, builds the
 * toggle and creates the click throttle that onClick relies on. Opening and closing post a
 * BooleanHolder with the new state on the default EventBus. statusListener, registered on the
 * application bus at construction, keeps three switch items' selected state in step with
 * DisplayMode events, and most clicks also send a StatisticsBean through StatisticsReporter.
 */
package com.my.file.free.home;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.my.file.free.BaseActivity;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.eventbus.MainThreadSubscriber;
import com.my.file.free.eventbus.RefreshEvent;
import com.my.file.free.function.about.AboutActivity;
import com.my.file.free.function.applock.activity.AppLockPreActivity;
import com.my.file.free.function.applock.manager.LockerController;
import com.my.file.free.function.feedback.FeedbackActivity;
import com.my.file.free.function.noad.NoAdActivity;
import com.my.file.free.function.setting.SettingActivity;
import com.my.file.free.function.transfer.activity.InviteFriendActivity;
import com.my.file.free.function.wallpaper.activity.LockerSettingActivity;
import com.my.file.free.util.ClickThrottle;
import com.my.file.free.util.Logger2;
import com.my.file.free.util.ScreenUtils;
import com.my.file.free.util.ToastUtils;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.BaseRateDialog;
import unnamed.BooleanHolder;
import unnamed.DisplayMode;
import unnamed.PreferenceCache;
import unnamed.RateContract;
import unnamed.RateManager;
import unnamed.SmartChargeDialog;
import unnamed.StatisticsBean;
import unnamed.StatisticsReporter;
import unnamed.TaskConfigUpdater;
import unnamed.WidgetConfigUpdater;

public class HomeDrawerController implements View.OnClickListener {
    /**
     * Weak so the controller does not keep a destroyed activity alive; most uses call get() again
     * and check it, because it can turn null at any time.
     */
    private WeakReference<BaseActivity> activityRef;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Created at the end of setupDrawer; onClick asks it whether a click on the same view id came
     * too soon, so setupDrawer must run before any drawer item can be clicked.
     */
    private ClickThrottle clickGuard;
    /**
     * Starts at 2, can be changed through setDrawerState, and goes back to 2 whenever the drawer
     * finishes closing.
     */
    private int drawerState = 2;

    /**
     * Kept so hideAdFree can show or hide the entry after initViews has found it; null before
     * then.
     */
    private TextView adFreeView;

    /**
     * statusListener is declared below, but field initializers run before the constructor body, so
     * it is already built when registered here; the isRegistered check prevents registering the
     * same object twice.
     */
    public HomeDrawerController(BaseActivity activity) {
        activityRef = new WeakReference<>(activity);
        if (!TheApplication.getEventBus().isRegistered(statusListener)) {
            TheApplication.getEventBus().register(statusListener);
        }
    }

    /**
     * Receives DisplayMode events on the main thread and mirrors one switch's state onto its
     * drawer item. Example: an event whose isSecond() is false and isThird() is true targets
     * tv_drawer_logger_notification and selects it exactly when isEnabled() is true; an event with
     * neither flag targets tv_drawer_usb_plugin.
     */
    private MainThreadSubscriber<DisplayMode> statusListener = new MainThreadSubscriber<DisplayMode>() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void onEventMainThread(DisplayMode event) {
            // Skips the update once the activity is gone or finishing, so no view lookup happens
            // on a window that is being torn down.
            if(activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
            }

            View viewState = event.isSecond()
                    ? activityRef.get().findViewById(R.id.tv_drawer_low_space)
                    : event.isThird() ? activityRef.get().findViewById(R.id.tv_drawer_logger_notification)
                    : activityRef.get().findViewById(R.id.tv_drawer_usb_plugin);
            viewState.setSelected(event.isEnabled());
        }
    };

    /**
     * Takes statusListener off the application bus. The activity calls this from onDestroy.
     */
    public void release() {
        // The check makes release idempotent: calling it twice, or without a prior registration,
        // does nothing.
        if (TheApplication.getEventBus().isRegistered(statusListener)) {
            TheApplication.getEventBus().unregister(statusListener);
        }
    }

    /**
     * Returns early, leaving drawerLayout and clickGuard null, when the activity has already been
     * collected.
     */
    public void setupDrawer() {
        if(activityRef == null || activityRef.get() == null) {
            return;
        }

        drawerLayout = (DrawerLayout) activityRef.get().findViewById(R.id.dl_drawer);

        ActionBar actionBar = activityRef.get().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // Built with no toolbar and zero string resources. The home item is handled by the
        // overridden onOptionsItemSelected and navigation taps by the listener set below, and both
        // go through toggleDrawer.
        drawerToggle = new ActionBarDrawerToggle(activityRef.get(), drawerLayout, null, 0, 0) {
            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Resets any value set through setDrawerState, so each later opening starts from
                // 2.
                drawerState = 2;
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            // Toggles the drawer for the home item and reports the item as consumed; any other
            // item falls through to the standard toggle handling.
            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                boolean isHandled;
                if (item != null && item.getItemId() == android.R.id.home) {
                    toggleDrawer();
                    isHandled = true;
                } else {
                    isHandled = super.onOptionsItemSelected(item);
                }
                return isHandled;
            }
        };
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDrawer();
            }
        });

        drawerToggle.setDrawerIndicatorEnabled(false);
        // Registering the toggle as the drawer listener is what makes onDrawerClosed run and reset
        // drawerState.
        drawerLayout.setDrawerListener(drawerToggle);

        // init views
        initViews();

        clickGuard = new ClickThrottle();
    }

    /**
     * Flips the start drawer and announces the new state: BooleanHolder(false) after closing,
     * BooleanHolder(true) after opening. Does nothing before setupDrawer has found the layout.
     */
    private void toggleDrawer() {
        if (drawerLayout == null) {
            return;
        }

        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);

            EventBus.getDefault().post(new BooleanHolder(false));
        } else {
            drawerLayout.openDrawer(GravityCompat.START);

            EventBus.getDefault().post(new BooleanHolder(true));
        }
    }

    /**
     * Looks up each drawer item and skips any the layout lacks. For each one found, it turns on
     * text anti-aliasing and routes its clicks to onClick. Runs as part of setupDrawer.
     */
    private void initViews() {
        if(activityRef == null || activityRef.get() == null) {
            return;
        }

        TextView versionView = (TextView) activityRef.get().findViewById(R.id.drawer_version);
        versionView.setText("v1.1.5");

        adFreeView = (TextView) activityRef.get().findViewById(R.id.ad_free);
        if (adFreeView != null) {
            adFreeView.setOnClickListener(this);
        }

        TextView analyzestorage = (TextView) activityRef.get().findViewById(R.id.tv_Analyzestorage);
        if (analyzestorage != null) {
            analyzestorage.getPaint().setAntiAlias(true);
            analyzestorage.setOnClickListener(this);
        }
        TextView appCompress = (TextView) activityRef.get().findViewById(R.id.tv_drawer_app_compress);
        if (appCompress != null) {
            appCompress.getPaint().setAntiAlias(true);
            appCompress.setOnClickListener(this);
        }
        TextView appShare = (TextView) activityRef.get().findViewById(R.id.tv_drawer_app_share);
        if (appShare != null) {
            appShare.getPaint().setAntiAlias(true);
            appShare.setOnClickListener(this);
        }
        TextView appLock = (TextView) activityRef.get().findViewById(R.id.tv_drawer_app_locker);
        if (appLock != null) {
            appLock.getPaint().setAntiAlias(true);
            appLock.setOnClickListener(this);
        }
        TextView rating = (TextView) activityRef.get().findViewById(R.id.tv_drawer_rating);
        if (rating != null) {
            rating.getPaint().setAntiAlias(true);
            rating.setOnClickListener(this);
        }
        TextView help = (TextView) activityRef.get().findViewById(R.id.tv_drawer_help);
        if (help != null) {
            help.getPaint().setAntiAlias(true);
            help.setOnClickListener(this);
        }
        TextView settings = (TextView) activityRef.get().findViewById(R.id.tv_drawer_setting);
        if (settings != null) {
            settings.getPaint().setAntiAlias(true);
            settings.setOnClickListener(this);
        }
        TextView about = (TextView) activityRef.get().findViewById(R.id.tv_drawer_about);
        if (about != null) {
            about.getPaint().setAntiAlias(true);
            about.setOnClickListener(this);
        }
        TextView tvDrawerUSB = (TextView) activityRef.get().findViewById(R.id.tv_drawer_usb_plugin);
        if (tvDrawerUSB != null) {
            tvDrawerUSB.getPaint().setAntiAlias(true);
            tvDrawerUSB.setOnClickListener(this);
            // The initial selection comes from the same updater that onClick toggles, so the item
            // shows the current USB switch state before any DisplayMode event arrives.
            tvDrawerUSB.setSelected(WidgetConfigUpdater.getInstance().isEnabled());
        }
        TextView tvDrawerLowSpace = (TextView) activityRef.get().findViewById(R.id.tv_drawer_low_space);
        TextView tvDrawerTaskKiller = (TextView) activityRef.get().findViewById(R.id.tv_drawer_logger_notification);
        if (tvDrawerTaskKiller != null) {
            tvDrawerTaskKiller.getPaint().setAntiAlias(true);
            tvDrawerTaskKiller.setOnClickListener(this);
            // Same for the logger switch, read from TaskConfigUpdater.
            tvDrawerTaskKiller.setSelected(TaskConfigUpdater.getInstance().isEnabled());
        }

        TextView updates = (TextView) activityRef.get().findViewById(R.id.tv_drawer_update);
        if (updates != null) {
            updates.getPaint().setAntiAlias(true);
            updates.setOnClickListener(this);
        }
        TextView smartCharge = (TextView) activityRef.get().findViewById(R.id.tv_drawer_smart_charge);
        if (smartCharge != null) {
            smartCharge.getPaint().setAntiAlias(true);
            smartCharge.setOnClickListener(this);
        }
        TextView smartLocker = (TextView) activityRef.get().findViewById(R.id.tv_drawer_smart_locker);
        if (smartLocker != null) {
            smartLocker.getPaint().setAntiAlias(true);
            smartLocker.setOnClickListener(this);

        }
    }

    /**
     * Opens the start drawer after delay milliseconds, posted on the layout's message queue, then
     * posts BooleanHolder(true). If setupDrawer has not run, it looks the layout up itself, which
     * needs the activity to still exist.
     */
    void openDrawerDelayed(int delay) {
        if(drawerLayout == null) {
            if(activityRef != null && activityRef.get() != null) {
                drawerLayout = (DrawerLayout) activityRef.get().findViewById(R.id.dl_drawer);
            }
        }
        drawerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                drawerLayout.openDrawer(GravityCompat.START);

                EventBus.getDefault().post(new BooleanHolder(true));
            }
        }, delay);
    }

    /**
     * Works like openDrawerDelayed, but closeDrawers closes every open drawer, not only the start
     * one, and then BooleanHolder(false) is posted.
     */
    void closeDrawerDelayed(int delay) {
        if(drawerLayout == null) {
            if(activityRef != null && activityRef.get() != null) {
                drawerLayout = (DrawerLayout) activityRef.get().findViewById(R.id.dl_drawer);
            }
        }
        drawerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                drawerLayout.closeDrawers();

                EventBus.getDefault().post(new BooleanHolder(false));
            }
        }, delay);
    }

    /**
     * Returns false until setupDrawer has found the layout.
     */
    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    void setDrawerState(int state) {
        drawerState = state;
    }

    /**
     * Dispatches drawer item clicks by view id after the throttle check; ids not listed in the
     * switch do nothing.
     */
    @Override
    public void onClick(View v) {
        // ignore rapid repeated clicks on the same item
        if (clickGuard.isFastClick(v.getId())) {
            return;
        }

        switch (v.getId()) {
            case R.id.tv_Analyzestorage:
                postAnalyzeStorageEvent();
                break;
            case R.id.ad_free:
                // Reports the category stat first, then starts NoAdActivity at once rather than
                // through startActivityDelayed.
                if (activityRef.get() != null) {
                    reportCategory("c000_tool_adc");
                    Intent intent = new Intent(activityRef.get(), NoAdActivity.class);
                    activityRef.get().startActivity(intent);
                }
                break;
            case R.id.tv_drawer_app_locker:
                // The stat records whether app lock was on at the moment of the click, read before
                // toggleAppLock acts on the same preference; it is false when the key was never
                // written.
                reportLockerStat(PreferenceCache.getInstance(TheApplication.getAppContext()).getBoolean("key_app_lock_enable", false));
                toggleAppLock();
                break;
            case R.id.tv_drawer_app_compress:
                // Starts the compress list at once, not through startActivityDelayed.
                activityRef.get().startActivity(new Intent(activityRef.get(), com.my.file.free.function.compress.CompressListActivity.class));
                break;
            case R.id.tv_drawer_app_share:
                startInviteFriend();
                break;
            case R.id.tv_drawer_rating:
                    if (activityRef == null || activityRef.get() == null) {
                        return;
                    }
                    // The host activity must implement RateContract.RateView; the cast throws
                    // ClassCastException otherwise.
                    final RateContract.RateView rateView = (RateContract.RateView) activityRef.get();
                    RateManager.getInstance().onRateEntryClicked();
                    // Every answer in the store dialog, whether back, yes or no, ends in
                    // showRateTips. The rating stat is sent right after the dialog is requested,
                    // not after an answer.
                    rateView.showStoreDialog(new BaseRateDialog.RateDialogListener() {
                        @Override
                        public void onBack() {
                            rateView.showRateTips();
                        }

                        @Override
                        public void onYes() {
                            rateView.showRateTips();
                            rateView.isRateShown();
                        }

                        @Override
                        public void onNo() {
                            rateView.showRateTips();
                        }
                    });
                    reportRatingStat();
                break;
            case R.id.tv_drawer_help:
                // Feedback opens after the delay in startActivityDelayed, while its stat is sent
                // immediately.
                startFeedback();
                reportFeedbackStat();
                break;
            case R.id.tv_drawer_setting:
                startSettings();
                break;
            case R.id.tv_drawer_about:
                startAbout();
                reportAboutStat();
                break;
            case R.id.tv_drawer_smart_locker:
                startLockerSettings();
                break;
            case R.id.tv_drawer_smart_charge:
                if (activityRef == null || activityRef.get() == null) {
                    return;
                }
                // The dialog is shown on the live activity. The stat then reads
                // key_smart_charge_enable at the time of the click, defaulting to false.
                SmartChargeDialog dialog = new SmartChargeDialog(activityRef.get());
                dialog.show();
                reportChargeStat(PreferenceCache.getInstance(TheApplication.getAppContext()).getBoolean("key_smart_charge_enable", false));
                break;
            case R.id.tv_drawer_usb_plugin:
                // toggle() returns the new state, which drives the item's selection, the toast
                // text and the stat. Example: with the switch off, a tap makes toggle() return
                // true, selects the item, shows toast_usb_plugin_switch_enable and reports tab
                // "1".
                boolean selected = WidgetConfigUpdater.getInstance().toggle();
                v.setSelected(selected);

                ScreenUtils.showToast(TheApplication.getInstance(), selected ? R.string.toast_usb_plugin_switch_enable : R.string.toast_usb_plugin_switch_disable);

                reportUsbStat(selected);
                break;
            case R.id.tv_drawer_logger_notification:
                // selected was declared in the USB case; all cases of a switch share one scope, so
                // this case reuses the name and assigns it before use.
                selected = TaskConfigUpdater.getInstance().toggle();
                v.setSelected(selected);
                ScreenUtils.showToast(TheApplication.getInstance(), selected ? R.string.toast_logger_notification_switch_enable : R.string.toast_logger_notification_switch_disable);

                reportLoggerStat(selected);
                break;
            case R.id.tv_drawer_update:
                // This item only sends its stat.
                reportUpdateStat();
                break;
        }

    }

    /**
     * These launch helpers check the activity only to build the Intent; the launch itself happens
     * later in startActivityDelayed, which checks again.
     */
    private void startLockerSettings() {
        if (activityRef != null && activityRef.get() != null) {
            startActivityDelayed(new Intent(activityRef.get(), LockerSettingActivity.class));
        }
    }

    private void startAbout() {
        if (activityRef != null && activityRef.get() != null) {
            startActivityDelayed(new Intent(activityRef.get(), AboutActivity.class));
        }
    }

    private void startFeedback() {
        if (activityRef != null && activityRef.get() != null) {
            startActivityDelayed(new Intent(activityRef.get(), FeedbackActivity.class));
        }
    }

    private void startSettings() {
        if (activityRef != null && activityRef.get() != null) {
            startActivityDelayed(new Intent(activityRef.get(), SettingActivity.class));
        }
    }

    /**
     * Posts a RefreshEvent on the default bus only while the activity is alive; it opens no screen
     * itself.
     */
    private void postAnalyzeStorageEvent() {
        if (activityRef != null && activityRef.get() != null) {
            EventBus.getDefault().post(new RefreshEvent());
        }
    }

    private void startInviteFriend() {
        if (activityRef != null && activityRef.get() != null) {
            startActivityDelayed(new Intent(activityRef.get(), InviteFriendActivity.class));
        }
    }

    /**
     * If app lock is not yet enabled, which is also the default when the key is missing, this
     * starts AppLockPreActivity at once. Once it is enabled, LockerController.launch() is called
     * instead.
     */
    private void toggleAppLock() {
        if (!PreferenceCache.getInstance(TheApplication.getAppContext()).getBoolean("key_app_lock_enable", false)) {
            if (activityRef != null && activityRef.get() != null) {
                Intent intent = new Intent(activityRef.get(), AppLockPreActivity.class);
                activityRef.get().startActivity(intent);
            }
        } else {
            LockerController.getInstance().launch();
        }
    }

    /**
     * Starts the activity 260 ms later through TheApplication.postDelayed. The weak reference is
     * checked again at run time because the activity may have been destroyed while waiting, and in
     * that case the launch is dropped.
     */
    private void startActivityDelayed(final Intent intent) {
        TheApplication.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (intent != null && activityRef != null && activityRef.get() != null) {
                    activityRef.get().startActivity(intent);
                }
            }
        }, 260L);
    }

    /**
     * Each stat helper builds a StatisticsBean with a fixed operateId and sends it; the four
     * switch-style helpers also fill tab.
     */
    private void reportLockerStat(boolean enabled) {
        StatisticsBean statisticsBean = StatisticsBean.create();
        statisticsBean.operateId = "c000_tool_locker";
        // "1" means enabled and "2" disabled, in the tab field as for the USB and logger stats.
        statisticsBean.tab = enabled ? "1" : "2";
        StatisticsReporter.reportStatistics(statisticsBean);
    }

    private void reportChargeStat(boolean enabled) {
        StatisticsBean statisticsBean = StatisticsBean.create();
        statisticsBean.operateId = "c000_tool_charge";
        statisticsBean.tab = enabled ? "1" : "2";
        StatisticsReporter.reportStatistics(statisticsBean);
    }

    private void reportUsbStat(boolean enabled) {
        StatisticsBean statisticsBean = StatisticsBean.create();
        statisticsBean.operateId = "c000_tool_usb";
        statisticsBean.tab = enabled ? "1" : "2";
        StatisticsReporter.reportStatistics(statisticsBean);
    }

    private void reportLoggerStat(boolean enabled) {
        StatisticsBean statisticsBean = StatisticsBean.create();
        statisticsBean.operateId = "c000_tool_logger";
        statisticsBean.tab = enabled ? "1" : "2";
        StatisticsReporter.reportStatistics(statisticsBean);
    }

    private void reportRatingStat() {
        StatisticsBean statisticsBean = StatisticsBean.create();
        statisticsBean.operateId = "c000_tool_rating";
        StatisticsReporter.reportStatistics(statisticsBean);
    }

    private void reportUpdateStat() {
        StatisticsBean statisticsBean = StatisticsBean.create();
        statisticsBean.operateId = "c000_tool_update";
        StatisticsReporter.reportStatistics(statisticsBean);
    }

    private void reportFeedbackStat() {
        StatisticsBean statisticsBean = StatisticsBean.create();
        statisticsBean.operateId = "c000_tool_Feed";
        StatisticsReporter.reportStatistics(statisticsBean);
    }

    private void reportAboutStat() {
        StatisticsBean statisticsBean = StatisticsBean.create();
        statisticsBean.operateId = "c000_tool_About";
        StatisticsReporter.reportStatistics(statisticsBean);
    }

    /**
     * Switches the ad-free entry between GONE, which frees its layout space, and VISIBLE. Does
     * nothing before initViews has found the view.
     */
    public void hideAdFree(boolean hide) {
        if (adFreeView != null) {
            adFreeView.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Unlike the fixed helpers, takes the operateId from the caller and also writes it to Logger2
     * under the CategoryStatistics tag.
     */
    private void reportCategory(String operateId) {
        StatisticsBean statisticsBean = StatisticsBean.create();
        statisticsBean.operateId = operateId;
        StatisticsReporter.reportStatistics(statisticsBean);
        Logger2.log("CategoryStatistics", operateId);
    }
}
