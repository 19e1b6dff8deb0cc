/*
 * Drives the app-lock screens end to end under Robolectric by building activities, tapping their
 * views and drawing patterns with simulated touches, then checking what LockManager,
 * PreferenceCache, LockerController and the install monitor hold. Each test starts from setUp,
 * which clears the process-wide singletons and the default event bus and installs two launcher
 * apps, Alpha and Beta. Locking the app in front works through a foreground event added to the
 * shadow UsageStatsManager. The overlay that results is then found among the views the shadow
 * window manager holds. tearDown stops the foreground watch and unregisters the install monitor,
 * so neither runs on into the next test.
 */
package com.my.file.free.function.applock;

import static com.my.file.free.function.applock.LockTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.applock.activity.AppLockActivity;
import com.my.file.free.function.applock.activity.AppLockPreActivity;
import com.my.file.free.function.applock.activity.AppLockSettingActivity;
import com.my.file.free.function.applock.activity.ApplockSuccessActivity;
import com.my.file.free.function.applock.activity.PsdSettingActivity;
import com.my.file.free.function.applock.activity.RetrievePasswordActivity;
import com.my.file.free.function.applock.manager.AppLockEventReceiver;
import com.my.file.free.function.applock.manager.AppLockManager;
import com.my.file.free.function.applock.manager.AppLockManager2;
import com.my.file.free.function.applock.manager.AppLockRules;
import com.my.file.free.function.applock.manager.LockEventHub;
import com.my.file.free.function.applock.manager.LockerController;
import com.my.file.free.function.applock.view.FloatOuterAppLockerView;
import com.my.file.free.function.applock.view.PatternView;
import com.my.file.free.function.applock.view.SearchBarLayout;
import com.my.file.free.function.privacy.PrivacyActivity;
import com.my.file.free.home.GuidePageActivity;
import com.my.file.free.function.tip.activity.AppInstallActivity;
import com.mopub.mobileads.MoPubInterstitial;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import unnamed.ABConfigManager;
import unnamed.AdBundle;
import unnamed.AdLoadEvent;
import unnamed.AdLoader;
import unnamed.LockHostImpl;
import unnamed.LockManager;
import unnamed.LockerDao;
import unnamed.NewAppInstallMonitor;
import unnamed.PreferenceCache;

/**
 * The app-lock jobs from their screens: setup, locking the app in front, unlocking, managing the
 * list, the forgotten pattern and the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockJobsTest {

    /**
     * Installed as launcher apps in setUp, so the setup list and the lock rules have exactly two
     * lockable apps to work with.
     */
    private static final String ALPHA = "com.example.alpha";
    private static final String BETA = "com.example.beta";
    /** An L: down the left column, then one step right. */
    private static final int[] PATTERN = {0, 0, 1, 0, 2, 0, 2, 1};
    /**
     * The stored text form of PATTERN: each row, column pair becomes one cell in draw order, so
     * (0,0),(1,0),(2,0),(2,1) reads as the four cells here and lockBothApps can save what the
     * setup screen would.
     */
    private static final String PATTERN_TEXT = "[(row=0,clmn=0), (row=1,clmn=0), (row=2,clmn=0), (row=2,clmn=1)]";

    /** The singletons the app lock keeps for the life of a process. */
    private static final Class<?>[] PROCESS_SINGLETONS = {PreferenceCache.class, LockManager.class, LockerDao.class,
            AppLockManager2.class, LockerController.class, LockEventHub.class, AppLockEventReceiver.class,
            AppLockManager.class, AppLockRules.class, NewAppInstallMonitor.class, ABConfigManager.class};

    private Context context;

    @Before
    public void setUp() throws Exception {
        // The reset must come first, before any getInstance call, or a singleton built by the
        // previous test, with its saved lock and bus subscribers, would carry over; the two
        // installs then fill group 1 of the setup list.
        resetProcessState(PROCESS_SINGLETONS);
        context = RuntimeEnvironment.getApplication();
        installLauncherApp(ALPHA, "Alpha");
        installLauncherApp(BETA, "Beta");
    }

    @After
    public void tearDown() {
        // Several tests start the foreground watch; stopping it here keeps it from polling during
        // later tests.
        AppLockManager2.getInstance().stop();
        // The monitor's instance outlives the test (a holder class keeps it), so its receiver goes here.
        NewAppInstallMonitor.getInstance().unregister();
    }

    /** Puts the state the setup leaves: both apps locked with the L pattern and a question. */
    private void lockBothApps() {
        // Writes the end state of setup directly, bypassing the screens: the enable flag, every
        // lockable item from the locker group, the pattern text and the question with its answer.
        PreferenceCache.getInstance(context).putBoolean("key_app_lock_enable", true);
        LockManager.getInstance().lockItems(LockManager.getInstance().getLockerGroup().getItems()
                .toArray(new com.my.file.free.function.applock.model.bean.LockerItem[0]));
        new LockHostImpl().saveLockPattern(PATTERN_TEXT, true);
        new LockHostImpl().saveCredentials("First pet?", "Rex");
    }

    private static void clickChild(ExpandableListView list, int group, int child) {
        // The group and child are packed into one position, mapped to the row index of the
        // flattened list, and clicked with a null view, which reaches the list's child-click
        // handling as a tap would.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    /** Whether the activity started the given screen (other starts before it are skipped). */
    private static boolean startedAmong(Activity activity, Class<?> screen) {
        // Drains the queue of started intents in order, so a call consumes every start up to and
        // including the match, and every start when nothing matches.
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** The setup screen with both apps ticked and Lock tapped; answers the password screen's intent. */
    private static Intent tickBothAppsAndLock(ActivityController<AppLockPreActivity> pre) throws Exception {
        final ExpandableListView list = (ExpandableListView) pre.get().findViewById(R.id.activity_applock_pre_float_view);
        // The list may be filled after setup returns, so await polls the main looper for up to 5
        // seconds until group 1 holds both installed apps.
        assertTrue(await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getChildrenCount(1) == 2));
        // Group 0 (locked) is empty; the two apps are the children of group 1.
        clickChild(list, 1, 0);
        clickChild(list, 1, 1);
        pre.get().findViewById(R.id.activity_applock_pre_lock).performClick();
        // The Lock tap is expected to start the password screen for a result; its intent is
        // returned so the caller can build that screen and later answer with receiveResult.
        return shadowOf(pre.get()).getNextStartedActivityForResult().intent;
    }

    private static PatternView patternOf(Activity activity, int id) {
        return (PatternView) activity.findViewById(id);
    }

    @Test
    public void setupLocksTheTickedAppsWithPatternAndQuestion() throws Exception {
        // With usage access granted the Lock tap goes straight to the password screen, unlike the
        // denied case further down.
        grantUsageAccess();
        ActivityController<AppLockPreActivity> pre = Robolectric.buildActivity(AppLockPreActivity.class).setup();
        Intent psdIntent = tickBothAppsAndLock(pre);
        assertEquals(PsdSettingActivity.class.getName(), psdIntent.getComponent().getClassName());

        ActivityController<PsdSettingActivity> psd = Robolectric.buildActivity(PsdSettingActivity.class, psdIntent).setup();
        idle();
        // The same pattern is drawn twice, first to record it and then to confirm it; idling
        // between the draws lets the screen switch state before the next touches.
        drawPattern(patternOf(psd.get(), R.id.psd_setting_pattern), PATTERN);
        idle();
        drawPattern(patternOf(psd.get(), R.id.psd_setting_pattern), PATTERN);
        idle();
        // The question panel is expected only after a confirmed pattern; the mismatch test in the
        // rules tests sees it stay GONE.
        assertEquals(View.VISIBLE, psd.get().findViewById(R.id.psd_setting_question_panel).getVisibility());
        ((EditText) psd.get().findViewById(R.id.psd_setting_question)).setText("First pet?");
        ((EditText) psd.get().findViewById(R.id.psd_setting_answer)).setText("Rex");
        psd.get().findViewById(R.id.psd_setting_submit).performClick();
        assertTrue(psd.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(psd.get()).getResultCode());

        // The password screen's result intent is passed back to the setup screen as its activity
        // result, and the lock state checked below is read only after this.
        shadowOf(pre.get()).receiveResult(psdIntent, Activity.RESULT_OK, shadowOf(psd.get()).getResultIntent());
        idle();
        List<String> locked = LockManager.getInstance().getLockedPackageNames();
        assertTrue(locked.containsAll(Arrays.asList(ALPHA, BETA)));
        assertEquals(PATTERN_TEXT, LockManager.getInstance().getCachedPassword());
        assertEquals("First pet?", LockManager.getInstance().getQuestion());
        assertEquals("Rex", LockManager.getInstance().getAnswer());
        assertTrue(PreferenceCache.getInstance(context).getBoolean("key_app_lock_enable", false));
        // startedAmong skips any screens started before the success screen.
        assertTrue(startedAmong(pre.get(), ApplockSuccessActivity.class));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void leavingTheLockResultEarlyShowsNoInterstitialLater() throws Exception {
        // A one-element array so the anonymous interstitial can record that show was called.
        final boolean[] shown = {false};
        AdBundle bundle = new AdBundle();
        bundle.mopubInterstitial = new MoPubInterstitial() {
            @Override
            public boolean show() {
                shown[0] = true;
                return true;
            }
        };
        // Puts a ready interstitial under key 122 straight into the loader's private loaded map,
        // so the success screen finds one without loading anything.
        Field loaded = AdLoader.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        ((Map<Integer, AdLoadEvent>) loaded.get(AdLoader.getInstance()))
                .put(122, new AdLoadEvent(122, new ArrayList<>(Arrays.asList(bundle)), null));
        ApplockSuccessActivity.start(context, 2, true, false);
        ActivityController<ApplockSuccessActivity> result = Robolectric.buildActivity(ApplockSuccessActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // 1200 ms lets the screen's early delayed work run before Next is tapped; after the screen
        // is destroyed, 8000 ms gives any delayed show time to fire, which must not happen.
        idle(1200);
        result.get().findViewById(R.id.next).performClick();
        result.pause().stop().destroy();
        idle(8000);
        // The entry is removed before the assertion so it does not stay in the shared loader for
        // later tests even when the assertion fails.
        AdLoader.getInstance().removeLoadedAd(122);
        assertFalse(shown[0]);
    }

    @Test
    public void withoutUsageAccessTheSetupAsksForItFirst() {
        denyUsageAccess();
        ActivityController<AppLockPreActivity> pre = Robolectric.buildActivity(AppLockPreActivity.class).setup();
        // A complete pattern and question result is fed in, although the password screen never
        // runs, to show that a result alone does not turn the lock on without usage access.
        Intent data = new Intent().putExtra("psd_graphical_passcode", PATTERN_TEXT)
                .putExtra("psd_question_word", "Q").putExtra("psd_answer_word", "A");
        pre.get().findViewById(R.id.activity_applock_pre_lock).performClick();
        // The Lock tap still starts the password screen for a result here, with no apps ticked.
        Intent psdIntent = shadowOf(pre.get()).getNextStartedActivityForResult().intent;
        shadowOf(pre.get()).receiveResult(psdIntent, Activity.RESULT_OK, data);
        // The usage-permission layout's OK button is expected in the setup screen's views, while
        // the enable flag and the cached password stay unset.
        assertNotNull(pre.get().findViewById(R.id.view_usage_permisstion_layout_ok));
        assertFalse(PreferenceCache.getInstance(context).getBoolean("key_app_lock_enable", false));
        assertNull(LockManager.getInstance().getCachedPassword());
    }

    private FloatOuterAppLockerView bringToFront(String packageName) {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        ShadowUsageStatsManager shadow = shadowOf(usm);
        // Adds a MOVE_TO_FOREGROUND event at the current time for the package's main activity;
        // 1000 ms of main-looper time then lets the foreground watch pick the event up and add its
        // overlay.
        shadow.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage(packageName).setClass(packageName + ".MainActivity")
                .setTimeStamp(System.currentTimeMillis())
                .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        idle(1000);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The overlay is added through WindowManager, not to an activity, so it is looked up among
        // the shadow's added views and given a 1080 x 1920 layout before touches; null means no
        // overlay was added.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof FloatOuterAppLockerView) {
                layoutDetached(v);
                return (FloatOuterAppLockerView) v;
            }
        }
        return null;
    }

    @Test
    public void lockedAppInFrontGetsTheOverlayAndTheRightPatternOpensIt() throws Exception {
        grantUsageAccess();
        lockBothApps();
        AppLockManager2.getInstance().start();
        FloatOuterAppLockerView overlay = bringToFront(ALPHA);
        assertNotNull("overlay over the locked app", overlay);
        assertTrue(LockerController.getInstance().isLockerShowing());
        assertEquals("Alpha", ((TextView) overlay.findViewById(R.id.view_applock_outer_float_layout_name)).getText().toString());

        PatternView grid = find(overlay, PatternView.class);
        // A wrong pattern of the same length, (0,0),(0,1),(0,2),(1,2), so only the cells differ
        // from PATTERN.
        drawPattern(grid, 0, 0, 0, 1, 0, 2, 1, 2);
        assertEquals(PatternView.DisplayMode.Wrong, grid.getDisplayMode());
        assertTrue(LockerController.getInstance().isLockerShowing());
        // Waits a little past one second, the time after which the wrong pattern is expected to be
        // cleared from the grid.
        idle(1100);
        assertTrue("wrong pattern cleared after a second", grid.getPattern().isEmpty());

        // The correct L pattern on the same grid is expected to close the overlay at once, with no
        // idle needed.
        drawPattern(grid, PATTERN);
        assertFalse(LockerController.getInstance().isLockerShowing());
    }

    @Test
    public void backOnTheOverlayLeavesTheLockedApp() throws Exception {
        grantUsageAccess();
        lockBothApps();
        AppLockManager2.getInstance().start();
        FloatOuterAppLockerView overlay = bringToFront(BETA);
        assertNotNull(overlay);
        // Back is sent as a key-up event straight to the overlay view.
        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(LockerController.getInstance().isLockerShowing());
        // An app that is not locked brings no overlay.
        assertNull(bringToFront(context.getPackageName() + ".other"));
    }

    @Test
    public void lockSetUpFromTheStartGoesOnInTheAppsNextProcess() throws Exception {
        grantUsageAccess();
        Robolectric.buildActivity(GuidePageActivity.class, new Intent()).setup();
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // 3000 ms lets the privacy screen finish its delayed work before its start button is
        // tapped.
        idle(3000);
        privacy.findViewById(R.id.start_btn).performClick();
        ActivityController<AppLockPreActivity> pre = Robolectric.buildActivity(AppLockPreActivity.class).setup();
        Intent psdIntent = tickBothAppsAndLock(pre);
        // The result mirrors what the password screen returns, so the lock is saved without
        // drawing anything.
        shadowOf(pre.get()).receiveResult(psdIntent, Activity.RESULT_OK, new Intent().putExtra("psd_graphical_passcode",
                PATTERN_TEXT).putExtra("psd_question_word", "Q").putExtra("psd_answer_word", "A"));
        idle();

        // A new process over the same preferences and database: the old watch ends with the old
        // process, the singletons and the bus start empty and the application is made again.
        AppLockManager2.getInstance().stop();
        // After the reset, a new TheApplication is attached to the same base context and created;
        // start is never called again, so the overlay below is expected only if onCreate brings
        // the watch back from saved state.
        resetProcessState(PROCESS_SINGLETONS);
        TheApplication app = new TheApplication();
        shadowOf(app).callAttach(RuntimeEnvironment.getApplication().getBaseContext());
        app.onCreate();
        FloatOuterAppLockerView overlay = bringToFront(ALPHA);
        assertNotNull("overlay over the locked app after the restart", overlay);
        assertEquals("Alpha", ((TextView) overlay.findViewById(R.id.view_applock_outer_float_layout_name)).getText().toString());
    }

    @Test
    public void settingsMenuClosedWithoutAPickKeepsTheSavedOption() {
        lockBothApps();
        // Lock on leave is switched off before the screen opens, so dismissing the menu without a
        // pick must leave it off.
        LockManager.getInstance().setLockOnLeave(false);
        ActivityController<AppLockSettingActivity> c = Robolectric.buildActivity(AppLockSettingActivity.class).setup();
        c.get().findViewById(R.id.fragment_app_lock_lock_options_layout).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        assertFalse(LockManager.getInstance().isLockedOnLeave());
    }

    @Test
    public void manageListSavesEachToggleAtOnceAndSearchFilters() throws Exception {
        lockBothApps();
        ActivityController<AppLockActivity> c = Robolectric.buildActivity(AppLockActivity.class).setup();
        idle();
        ExpandableListView list = (ExpandableListView) c.get().findViewById(R.id.activity_applock_float_view);
        // Both apps from lockBothApps are expected as the children of group 0.
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        // The first locked app is unlocked by one tap.
        clickChild(list, 0, 0);
        assertEquals(1, LockManager.getInstance().getLockedPackageNames().size());
        // The saved select size follows the tap at once: 2 locked minus 1 unlocked gives 1.
        assertEquals(1L, PreferenceCache.getInstance(context).getLong("app_lock_select_size", 0L));

        c.get().findViewById(R.id.common_applock_bar_layout_search).performClick();
        SearchBarLayout bar = (SearchBarLayout) c.get().findViewById(R.id.activity_applock_search_bar);
        // Typing "bt" is expected to leave one group holding one app, and "zz" to leave group 0
        // empty.
        find(bar, EditText.class).setText("bt");
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        find(bar, EditText.class).setText("zz");
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void forgottenPatternIsRecoveredThroughTheQuestion() throws Exception {
        lockBothApps();
        ActivityController<RetrievePasswordActivity> c = Robolectric.buildActivity(RetrievePasswordActivity.class).setup();
        assertEquals("First pet?", ((TextView) c.get().findViewById(R.id.retrieve_password_question)).getText().toString());
        ((EditText) c.get().findViewById(R.id.retrieve_password_answer)).setText("Tom");
        c.get().findViewById(R.id.retrieve_password_confirm).performClick();
        // A wrong answer shows the error view and starts no screen.
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.retrieve_password_error).getVisibility());
        assertNull(shadowOf(c.get()).getNextStartedActivity());

        ((EditText) c.get().findViewById(R.id.retrieve_password_answer)).setText("Rex");
        c.get().findViewById(R.id.retrieve_password_confirm).performClick();
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        // The next screen is the password screen with psd_setting_mode 1.
        assertEquals(1, next.getIntExtra("psd_setting_mode", 0));

        ActivityController<PsdSettingActivity> psd = Robolectric.buildActivity(PsdSettingActivity.class, next).setup();
        idle();
        // Traced as (0,0),(0,1),(0,2),(1,2),(2,2), which the assertion below expects as the new
        // cached password; in this mode the screen finishes after the confirming draw with no
        // question step.
        int[] newPattern = {0, 0, 0, 1, 0, 2, 1, 2, 2, 2};
        drawPattern(patternOf(psd.get(), R.id.psd_setting_pattern), newPattern);
        idle();
        drawPattern(patternOf(psd.get(), R.id.psd_setting_pattern), newPattern);
        idle();
        assertTrue(psd.get().isFinishing());
        assertEquals("[(row=0,clmn=0), (row=0,clmn=1), (row=0,clmn=2), (row=1,clmn=2), (row=2,clmn=2)]",
                LockManager.getInstance().getCachedPassword());
    }

    @Test
    public void settingsChooseLockOnLeaveAndTheNewAppMonitor() {
        lockBothApps();
        ActivityController<AppLockSettingActivity> c = Robolectric.buildActivity(AppLockSettingActivity.class).setup();
        // Lock on leave is expected to be on by default.
        assertTrue(LockManager.getInstance().isLockedOnLeave());
        c.get().findViewById(R.id.fragment_app_lock_lock_options_layout).performClick();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.view.ViewGroup items = (android.view.ViewGroup) popup.getContentView();
        // The second entry in the popup's content turns lock on leave off.
        items.getChildAt(1).performClick();
        idle();
        assertFalse(LockManager.getInstance().isLockedOnLeave());

        ImageView monitor = (ImageView) c.get().findViewById(R.id.new_app_switch);
        // The switch toggles whatever state the monitor has after the reset, so the test compares
        // against the state read before the tap.
        boolean before = NewAppInstallMonitor.getInstance().isEnabled();
        monitor.performClick();
        assertEquals(!before, NewAppInstallMonitor.getInstance().isEnabled());
        assertEquals(!before, monitor.isSelected());
    }

    @Test
    public void anUpdatedAppOpensNoNewAppTip() {
        lockBothApps();
        Robolectric.buildActivity(AppLockSettingActivity.class).setup().get()
                .findViewById(R.id.new_app_switch).performClick();
        // EXTRA_REPLACING set to true marks this as an update of an installed app; 3100 ms lets
        // any delayed tip start before every started intent is checked.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + ALPHA))
                .putExtra(Intent.EXTRA_REPLACING, true));
        idle(3100);
        for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); i != null;
             i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
            assertFalse(AppInstallActivity.class.getName().equals(i.getComponent().getClassName()));
        }
    }

    @Test
    public void newAppTipShowsItsPermissionsAndBothButtonsInTheCard() throws Exception {
        lockBothApps();
        // This tap toggles the install monitor from its state after the reset, expected here to
        // turn it on.
        Robolectric.buildActivity(AppLockSettingActivity.class).setup().get()
                .findViewById(R.id.new_app_switch).performClick();
        installLauncherApp("com.example.gamma", "Gamma");
        PackageInfo info = context.getPackageManager().getPackageInfo("com.example.gamma", 0);
        // Three requested permissions; the tip text checked below names Camera and the count 3.
        info.requestedPermissions = new String[]{Manifest.permission.CAMERA,
                Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION};
        shadowOf(context.getPackageManager()).installPackage(info);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.gamma")));
        idle(3100);
        Intent tip = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AppInstallActivity screen = Robolectric.buildActivity(AppInstallActivity.class, tip).setup().get();
        idle(1000);
        assertEquals("Permissions the new app asks for: Camera 3",
                ((TextView) screen.findViewById(R.id.src)).getText().toString());
        View card = screen.findViewById(R.id.card_view);
        int[] at = new int[2];
        card.getLocationInWindow(at);
        // The card bottom is its top in the window plus its height; each button must have a
        // non-zero height and end at or above that bottom.
        int cardBottom = at[1] + card.getHeight();
        for (int id : new int[]{R.id.close, R.id.manager}) {
            View button = screen.findViewById(id);
            button.getLocationInWindow(at);
            assertTrue(button.getHeight() > 0 && at[1] + button.getHeight() <= cardBottom);
        }
    }
}
