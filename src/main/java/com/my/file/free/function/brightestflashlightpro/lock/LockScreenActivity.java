/*
 * Full-screen lock screen Activity that can show over the keyguard. A two-page ViewPager holds a
 * left page and a SmartLockerFragment, and swiping fully onto the left page finishes the activity.
 * onCreate sets window flags and hides the system bars before super.onCreate. It then builds the
 * pager, enables the locker through LockManager, registers the close and time receivers, loads the
 * wallpaper and starts watching the home key. Through EventBus it posts back-key, badge and show
 * events, and it reacts to page-select, finish and toggle events. onDestroy undoes each of these
 * registrations.
 */
package com.my.file.free.function.brightestflashlightpro.lock;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.eventbus.ToggleEvent;
import com.my.file.free.function.brightestflashlightpro.event.BackKeyEvent;
import com.my.file.free.function.brightestflashlightpro.event.BackPressEvent;
import com.my.file.free.function.brightestflashlightpro.event.BadgeCountEvent;
import com.my.file.free.function.brightestflashlightpro.event.FlashOffEvent;
import com.my.file.free.function.brightestflashlightpro.event.LockActivityFinishEvent;
import com.my.file.free.function.brightestflashlightpro.event.LockerShowEvent;
import com.my.file.free.function.brightestflashlightpro.event.PageSelectEvent;
import com.my.file.free.function.brightestflashlightpro.lock.notifier.CustomDragViewPager;
import com.my.file.free.function.brightestflashlightpro.lock.util.LockUtil;
import com.my.file.free.function.brightestflashlightpro.receiver.HomeWatcherReceiver;
import com.my.file.free.function.brightestflashlightpro.ui.setting.ConfirmDialogFragment;
import com.my.file.free.util.imageloader.ImageLoader2;
import com.my.file.free.util.imageloader.ImageLoader3;
import com.my.file.free.util.Logger2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ABConfigManager;
import unnamed.AccessibilityUtil;
import unnamed.ChannelHelper;
import unnamed.FixedSizeImageViewTarget;
import unnamed.FlashLog;
import unnamed.LeftPageFragment;
import unnamed.LockerPagerAdapter;
import unnamed.PreferenceCache;
import unnamed.SettingsStore;
import unnamed.SmartLockerFragment;
import unnamed.ToolLockerConfig;
import unnamed.WallpaperPrefKeys;
import unnamed.WindowHelper;

public class LockScreenActivity extends AppCompatActivity implements HomeWatcherReceiver.HomeKeyListener, SmartLockerFragment.OnUnlockListener {

    /**
     * Pages behind the pager adapter: index 0 is the left page and index 1 is the lock fragment.
     * initFragments fills this list and onDestroy clears it.
     */
    private List<Fragment> pages;

    public CustomDragViewPager viewPager;

    /**
     * dispatchKeyEvent swallows these keys without passing them on, so they do nothing while the
     * lock screen shows. Back is handled separately and is not in this list.
     */
    private int[] blockedKeyCodes = new int[]{
            KeyEvent.KEYCODE_HOME,
            KeyEvent.KEYCODE_MENU,
            KeyEvent.KEYCODE_CALL,
            KeyEvent.KEYCODE_ENDCALL,
            KeyEvent.KEYCODE_SOFT_LEFT,
            KeyEvent.KEYCODE_SOFT_RIGHT,
            KeyEvent.KEYCODE_CAMERA,
            KeyEvent.KEYCODE_SEARCH
    };

    /**
     * Registered in setupLock, then unregistered and set to null in onDestroy.
     */
    private CloseReceiver closeReceiver;

    /**
     * Set to true by onLockPageChange each time a PageSelectEvent moves the pager.
     */
    private boolean pageChanging;

    /**
     * Created on first registration and reused afterwards. It refreshes the clock on tick, time,
     * date and time-zone broadcasts.
     */
    private BroadcastReceiver timeReceiver;

    /**
     * Works from any Context. createIntent adds NEW_TASK, so a context that is not an Activity can
     * still start it.
     */
    public static void start(Context context) {
        context.startActivity(createIntent(context));
    }

    /**
     * FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps the lock screen out of the recent apps list.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, LockScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    /**
     * Runs when the already-running activity is started again. If lock notifications are on, the
     * listener is enabled and the click flag is set, it posts LockerShowEvent. It then clears the
     * flag so later intents do not post it again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (SettingsStore.getInstance().isLockNotifySwitch() && AccessibilityUtil.isNotificationListenerEnabled() && SettingsStore.getInstance().isClickNotifySwitch()) {
            EventBus.getDefault().post(new LockerShowEvent());
            SettingsStore.getInstance().setClickNotifySwitch(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Registered before the layout exists; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        ImageLoader2.init(this);
        ImageLoader2.getInstance().register(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // Window flags and the no-title feature are set before super.onCreate and setContentView.
        // requestWindowFeature throws if it runs after content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The flag is looked up by reflection rather than referenced directly. On a platform
        // without the field this step is skipped, and an access failure is only logged.
        try {
            getWindow().clearFlags(
                    WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY")
                            .getInt(null));
        } catch (NoSuchFieldException ignore) {
            // Ignore
        } catch (IllegalAccessException e) {
            Log.w("LockScreenActivity", "Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()", e);
        }

        hideSystemUi();

        LockUtil.setup(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_locker);

        // initPager looks up views, so it must follow setContentView.
        initPager(savedInstanceState);

        // setupLock loads the wallpaper into backgroundView, which initPager assigns, so this call
        // must come after initPager.
        setupLock();

        // Sends home presses to onHomeKey; onDestroy unregisters it.
        HomeWatcherReceiver.register(this);


    }

    /**
     * Builds the pager over the list from initFragments, wires up the fade-and-unlock scroll
     * behaviour and opens on page 1, so the left page sits to the left of the lock page.
     */
    public void initPager(Bundle savedInstanceState) {
        viewPager = (CustomDragViewPager) findViewById(R.id.locker_content_pager);

        initFragments();
        // FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for
        // that position. After recreation the restored fragment is used instead, which is why
        // initFragments tries to reuse an existing lock fragment by tag.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While dragging between pages 0 and 1, position is 0 and positionOffset goes from
                // 0 at the left page to 1 at the lock page. The lock fragment therefore fades as
                // the left page is revealed; for example, halfway gives alpha 0.5.
                if (position == 0) {
                    View view = lockFragment.getView();
                    if (view != null) {
                        view.setAlpha(positionOffset);
                    }
                } else {
                    View view = lockFragment.getView();
                    if (view != null) {
                        view.setAlpha(1.0f);
                    }
                }

                // Offset 0 at position 0 means the left page has fully settled. That counts as
                // unlocking and finishes the activity.
                if (position == 0 && positionOffset == 0f) {
                    finishLocker();
                    Logger2.log("addOnPageChangeListener", "openLocker" + position);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 1) {
                    if (!pageChanging) {
                        pageChanging = false;
                    }
                }
                Logger2.log("addOnPageChangeListener", "onPageSelected" + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Opens on the lock page. This must follow setAdapter so that index 1 is valid, and the
        // offscreen limit of 3 keeps both pages alive.
        viewPager.setCurrentItem(1);
        viewPager.setOffscreenPageLimit(3);

        // Assigned here because updateWallpaper, called later from setupLock, draws into it.
        backgroundView = (ImageView) findViewById(R.id.iv_locker_bg);

    }

    private void finishLocker() {
        finish();
    }

    private ImageView backgroundView;

    protected void setupLock() {
        // Marks the locker as enabled each time the lock screen is created.
        LockManager.getInstance().applyLockState(true);
        registerCloseReceiver();
        registerTimeReceiver();
        updateWallpaper();
    }

    /**
     * Display size in pixels, read in updateWallpaper and used to size the saved wallpaper image.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Follow-system defaults to on only when neither channel check is true and the A/B lock config
     * enables wallpaper selection. The bundled default is shown when following the system, when no
     * path is saved, or when the saved file is missing. Otherwise the saved file is loaded at
     * screen size.
     */
    private void updateWallpaper() {
        WindowManager windowManager = (WindowManager) TheApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();

        boolean isGP = ChannelHelper.isChannelOne() || ChannelHelper.isChannelTwo();
        ToolLockerConfig lockConfig = ABConfigManager.getInstance().getLockConfig();
        boolean wallpaperAB = false;
        if (lockConfig != null) {
            wallpaperAB = lockConfig.isWallpaperSelect();
        }
        boolean defSelect = !isGP && wallpaperAB;
        boolean autoFollowSys = PreferenceCache.getInstance(getApplicationContext()).getBoolean(WallpaperPrefKeys.wallpaperFollowSystemKey, defSelect);
        String wallpaperPath = PreferenceCache.getInstance(getApplicationContext()).getString("key_chosen_wallpaper_path", "");
        File wallpaperImage = new File(wallpaperPath);
        // In each of these three cases the saved path is reset to empty, so a deleted file is not
        // retried on the next launch. The default image is set first so that something still shows
        // if the system wallpaper fails.
        if (autoFollowSys || TextUtils.isEmpty(wallpaperPath) || !wallpaperImage.exists()) {
            backgroundView.setImageResource(R.drawable.wallpaper_1);
            PreferenceCache.getInstance(getApplicationContext()).putString("key_chosen_wallpaper_path", "");
            if (autoFollowSys) {
                showDeviceWallpaper();
            }
        } else {
            int[] size = {screenWidth, screenHeight};
            ImageLoader3.get(getApplicationContext()).load(wallpaperPath, wallpaperPath + "normal", new FixedSizeImageViewTarget(backgroundView, size), R.drawable.wallpaper_1);
        }
    }

    /**
     * Shows the system wallpaper, cropped to fill the view. Any exception from WallpaperManager
     * falls back to the bundled image.
     */
    private void showDeviceWallpaper() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        try {
            Drawable drawable = wallpaperManager.getDrawable();
            backgroundView.setDrawingCacheEnabled(true);
            backgroundView.setImageDrawable(drawable);
            backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } catch (Exception e) {
            e.printStackTrace();
            backgroundView.setImageResource(R.drawable.wallpaper_1);
        }
    }

    //构建锁屏页面：左侧页和锁屏页
    private void initFragments() {
        pages = new ArrayList<>();
        Fragment leftPage = new LeftPageFragment();

        pages.add(leftPage);
        // After recreation the FragmentManager may already hold the lock fragment under the
        // adapter tag for item id 1. Reusing it keeps a single instance and keeps its state.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                LockerPagerAdapter.makeFragmentTag(viewPager.getId(), 1L));
        if (fragment instanceof SmartLockerFragment) {
            lockFragment = (SmartLockerFragment) fragment;
        }
        if (lockFragment == null) {
            lockFragment = SmartLockerFragment.newInstance();
        }
        // The listener is set on both a reused and a new fragment, because a restored fragment has
        // no reference to this new activity instance.
        lockFragment.setOnUnlockListener(this);
        pages.add(lockFragment);
    }

    public static boolean isSupported() {
        return true;
    }

    /**
     * The custom close action finishes the activity. Screen on and off broadcasts are received
     * too, but only screen-on is logged.
     */
    private void registerCloseReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cs.fast.flashlight.close.lockActivity");
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        closeReceiver = new CloseReceiver();
        registerReceiver(closeReceiver, filter);
    }


    /**
     * The receiver object is created only once, but every call registers it again. setupLock calls
     * this once per onCreate.
     */
    private void registerTimeReceiver() {
        if (timeReceiver == null) {
            timeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateClock();
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

        registerReceiver(timeReceiver, filter);
    }

    /**
     * Page 1 of the pager. It receives clock updates and is faded in onPageScrolled.
     */
    private SmartLockerFragment lockFragment;

    /**
     * Refreshes the notification check and the clock each time the activity becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        checkLockState();
        updateClock();
    }

    /**
     * If the notification listener is off or lock notifications are disabled, it posts a badge
     * count of 1. It also switches the setting off, so the setting cannot stay on without listener
     * access. For example, with the setting on and the listener disabled, badge "1" is posted and
     * the setting is cleared.
     */
    private void checkLockState() {
        boolean lockerOpen = AccessibilityUtil.isNotificationListenerEnabled();
        if (!lockerOpen || !SettingsStore.getInstance().isLockNotifySwitch()) {
            EventBus.getDefault().post(new BadgeCountEvent(1));
            if (SettingsStore.getInstance().isLockNotifySwitch()) {
                SettingsStore.getInstance().setLockNotifySwitch(false);
            }
        }
    }

    /**
     * The time uses HH:mm or hh:mm depending on the system 24-hour setting, so 14:05 shows as
     * "14:05" or "02:05". The date uses the pattern from resources. Nothing happens until the lock
     * fragment exists.
     */
    private void updateClock() {
        String timeFormat = DateFormat.is24HourFormat(this) ? "HH:mm" : "hh:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(timeFormat, Locale.getDefault());
        long time = System.currentTimeMillis();
        String normalTime = sdf.format(Long.valueOf(time));
        new DateFormat();
        if (lockFragment != null) {
            String format = getResources().getString(R.string.time_format_date);
            lockFragment.setDisplayTime2(normalTime);
            String date = (String) DateFormat.format(format, time);
            lockFragment.setDisplayData2(date);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * On every focus change it reapplies immersive mode and the lock window flags and refreshes
     * the clock. It also broadcasts CLOSE_SYSTEM_DIALOGS to dismiss system dialogs such as the
     * notification shade.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        hideSystemUi();
        super.onWindowFocusChanged(hasFocus);
        updateClock();

        FlashLog.debug("LockScreenActivity", "onWindowFocusChanged: " + hasFocus);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
    }

    /**
     * IMMERSIVE_STICKY lets the user swipe the bars in briefly before they hide again. The LAYOUT
     * flags lay out content as if the bars were absent, so it does not jump. This runs on create,
     * on focus change and on every touch down.
     */
    private void hideSystemUi() {
        WindowHelper.apply(this);
        View decorView = getWindow().getDecorView();
        //隐藏状态栏
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * If the activity stops with the screen off while on page 2, it posts PageSelectEvent(1) so
     * that onLockPageChange moves the pager to the lock page.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!AccessibilityUtil.isScreenOn2(this) && viewPager != null && viewPager.getCurrentItem() == 2) {
            EventBus.getDefault().post(new PageSelectEvent(1));
        }
    }

    /**
     * super is not called, so back never finishes the activity from here. On page 0 a
     * BackPressEvent is posted for subscribers instead.
     */
    @Override
    public void onBackPressed() {
        if (viewPager != null && viewPager.getCurrentItem() == 1) {
            viewPager.setCurrentItem(1);
        }

        if (viewPager != null && viewPager.getCurrentItem() == 0) {
            EventBus.getDefault().post(new BackPressEvent());
        }
    }

    /**
     * Back events still go to super, which reaches onBackPressed, but are always reported as
     * consumed. Blocked keys never reach super, and all other keys pass through normally.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean consumed;
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            EventBus.getDefault().post(new BackKeyEvent());
        }
        if (isBackKey(event)) {
            super.dispatchKeyEvent(event);
            consumed = true;
        } else {
            if (isBlockedKey(event)) {
                consumed = true;
            } else {
                consumed = super.dispatchKeyEvent(event);
            }
        }
        return consumed;
    }

    private boolean isBackKey(KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    /**
     * Runs on the main thread because it moves the pager view. pageChanging is set before the
     * move.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLockPageChange(PageSelectEvent event) {
        int page = event.page;
        pageChanging = true;
        if (viewPager != null) {
            viewPager.setCurrentItem(page);
        }
    }

    /**
     * Lets any component close the lock screen by posting this event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLockActivityFinish(LockActivityFinishEvent event) {
        finish();
    }

    /**
     * An enabled ToggleEvent fixes the pager in place, and a disabled one lets the user swipe
     * again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCleanStateChange(ToggleEvent event) {
        if (event.enabled) {
            viewPager.setNoScroll(true);
        } else {
            viewPager.setNoScroll(false);
        }
    }

    /**
     * Linear scan of blockedKeyCodes that stops at the first match; for example, KEYCODE_CAMERA
     * returns true.
     */
    private boolean isBlockedKey(KeyEvent event) {
        boolean blocked = false;
        int keyCode = event.getKeyCode();
        for (int blockedKeyCode : blockedKeyCodes) {
            if (keyCode == blockedKeyCode) {
                blocked = true;
                break;
            }
        }
        return blocked;
    }

    /**
     * Each touch down hides the system bars again in case a swipe revealed them. The touch then
     * proceeds normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            hideSystemUi();
        }
        return super.dispatchTouchEvent(ev);
    }

    public class CloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Log.d("LockScreenActivity", "onReceive: " + intent.getAction());
                // Any component can close the lock screen by broadcasting this action.
                if ("com.cs.fast.flashlight.close.lockActivity".equals(intent.getAction())) {
                    finish();
                } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    FlashLog.debug("LockScreenActivity", "onReceive: SCREEN ON");
                } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                }
            }
        }
    }

    /**
     * A home key-down is reported as handled, so no default handling runs here. Finishing on home
     * happens through HomeWatcherReceiver instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Releases each registration made in onCreate and setupLock. A receiver left registered would
     * keep this destroyed activity referenced.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageLoader2.getInstance().unregister(this);
        if (pages != null && pages.size() > 0) {
            pages.clear();
            pages = null;
        }
        dismissSettingsDialog();
        EventBus.getDefault().unregister(this);
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
        if (timeReceiver != null) {
            unregisterReceiver(timeReceiver);
        }
        HomeWatcherReceiver.unregister(this);
    }

    public void onShowMoreMenu(View view) {
    }

    /**
     * Called by HomeWatcherReceiver when home is pressed, so leaving with home closes the lock
     * screen.
     */
    @Override
    public void onHomeKey() {
        finish();
    }

    ConfirmDialogFragment settingsDialog;

    /**
     * dismissAllowingStateLoss avoids an IllegalStateException when state has already been saved,
     * as it may have been by the time onDestroy runs.
     */
    private void dismissSettingsDialog() {
        if (settingsDialog != null && settingsDialog.isAdded()) {
            settingsDialog.dismissAllowingStateLoss();
            settingsDialog = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Subscribe
    public void onFlashOff(FlashOffEvent event) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
