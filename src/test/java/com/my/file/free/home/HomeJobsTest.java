/*
 * Robolectric tests that each drive one start-up or home-screen flow from its first screen through
 * HomeTestSupport helpers: open builds an activity from an intent, nextStarted takes the next
 * started intent for a given class, run is passed a millisecond count before steps that wait on
 * delayed work, and await polls a condition. freshProcess runs before and after every test so
 * state from one test does not reach the next. Tests that change shared objects, such as sticky
 * EventBus events or a local HTTP server, undo them in finally blocks.
 */
package com.my.file.free.home;

import static com.my.file.free.home.HomeTestSupport.await;
import static com.my.file.free.home.HomeTestSupport.nextStarted;
import static com.my.file.free.home.HomeTestSupport.open;
import static com.my.file.free.home.HomeTestSupport.run;
import static com.my.file.free.home.HomeTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cpcphone.abtestcenter.AbtestCenterService;
import com.cs.bd.buychannel.BuyChannelApi;
import com.cs.bd.buychannel.buyChannel.bean.UserTypeInfo;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.MediaTestSupport;
import com.my.file.free.function.about.AboutActivity;
import com.my.file.free.function.about.ModifyTestActivity;
import com.my.file.free.function.feedback.FeedbackActivity;
import com.my.file.free.function.filebrowser.BrowserActivity;
import com.my.file.free.function.privacy.PrivacyActivity;
import com.my.file.free.function.privacy.PrivacyAgreement;
import com.my.file.free.function.privacy.UserProtocolActivity;
import com.my.file.free.function.search.view.SearchActivity;
import com.my.file.free.function.search.view.SearchResultActivity;
import com.my.file.free.function.setting.SettingActivity;
import com.my.file.free.function.splash.SplashActivity;
import com.my.file.free.home.gdpr.GDPRActivity;
import com.my.file.free.home.gdpr.GDPRSettingActivity;
import com.my.file.free.home.gdpr.GDPRSucessActivity;
import com.my.file.free.home.gdpr.newuser.GDPRNewUserDisagreeActivity;
import com.my.file.free.ui.dialog.CreateFolderDialog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Locale;
import java.util.concurrent.Callable;

import unnamed.AdConfig;
import unnamed.BooleanHolder;
import unnamed.LossSpaceMonitor;
import unnamed.PreferenceCache;
import unnamed.RateGuideDialog;
import unnamed.RateManager;
import unnamed.StorageFragment;
import unnamed.TaskConfigUpdater;
import unnamed.WidgetConfigUpdater;

/**
 * One test per job of the start and the home screen, each from the screen the app opens.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * The US locale makes English text checks such as "Storage" match; the GDPR test switches to
     * Germany itself.
     */
    @Before
    public void setUp() throws Exception {
        HomeTestSupport.freshProcess();
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() throws Exception {
        // Resets again after the test so preferences and singletons it touched do not leak into
        // the next test class.
        HomeTestSupport.freshProcess();
    }

    /**
     * Marks privacy as agreed first, so the consent screens are skipped and the home screen itself
     * is opened.
     */
    private static MainActivity home() {
        PrivacyAgreement.setPrivacyAgreed();
        return open(MainActivity.class, new Intent());
    }

    @Test
    public void launchAsksConsentFirstThenOpensHome() {
        // Without agreement the guide page finishes at once and starts PrivacyActivity.
        GuidePageActivity guide = open(GuidePageActivity.class, new Intent());
        assertTrue(guide.isFinishing());
        PrivacyActivity privacy = open(PrivacyActivity.class, nextStarted(PrivacyActivity.class));
        run(3000);

        // The policy link opens UserProtocolActivity, whose web view must have loaded the
        // about_law_url string.
        privacy.findViewById(R.id.private_policy_tv).performClick();
        UserProtocolActivity policy = open(UserProtocolActivity.class, nextStarted(UserProtocolActivity.class));
        WebView page = (WebView) policy.findViewById(R.id.activity_user_protocol_webview);
        assertEquals(policy.getString(R.string.about_law_url), shadowOf(page).getLastLoadedUrl());

        // The start button records the agreement and starts MainActivity.
        privacy.findViewById(R.id.start_btn).performClick();
        assertTrue(PrivacyAgreement.isPrivacyAgreed());
        nextStarted(MainActivity.class);

        // A later start shows the splash and goes on to the home screen.
        open(GuidePageActivity.class, new Intent());
        // Once agreed, a new start goes through the splash to MainActivity within the 8000 ms run.
        run(8000);
        nextStarted(MainActivity.class);
    }

    @Test
    public void gdprConsentDeclineAndRevoke() throws Exception {
        // The German locale makes the start go through the GDPR consent screens rather than the
        // plain privacy screen.
        Locale.setDefault(Locale.GERMANY);
        // A first install (a test class before may have left its preferences to this process).
        java.lang.reflect.Field oldUser = TheApplication.class.getDeclaredField("oldUser");
        oldUser.setAccessible(true);
        oldUser.setBoolean(TheApplication.getInstance(), false);
        open(GuidePageActivity.class, new Intent());
        GDPRActivity gdpr = open(GDPRActivity.class, nextStarted(GDPRActivity.class));
        // Declining leads to the disagree screen, whose "consider" button returns to the GDPR
        // screen.
        gdpr.findViewById(R.id.no).performClick();
        open(GDPRNewUserDisagreeActivity.class, nextStarted(GDPRNewUserDisagreeActivity.class))
                .findViewById(R.id.consider).performClick();
        gdpr = open(GDPRActivity.class, nextStarted(GDPRActivity.class));
        gdpr.findViewById(R.id.ok).performClick();
        GDPRSucessActivity success = open(GDPRSucessActivity.class, nextStarted(GDPRSucessActivity.class));
        success.findViewById(R.id.start_btn).performClick();
        // Each poll lets 400 ms of work run, then checks whether any activity has been started
        // yet.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                run(400);
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        nextStarted(MainActivity.class);
        assertTrue(PrivacyAgreement.isPrivacyAgreed());

        // Revoking asks the GDPR server (here on this machine), then deletes the local data.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // A one-element array lets the anonymous handler hand the path back to the test.
        final String[] asked = new String[1];
        server.createContext("/gdpr", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                asked[0] = exchange.getRequestURI().getPath();
                byte[] answer = "{\"code\":0,\"success\":true}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
        try {
            // Points the stored GDPR server address at the local server, so the revoke request
            // reaches the handler above.
            PreferenceCache.getInstance(RuntimeEnvironment.getApplication()).putString("gdpr_server_url",
                    "http://localhost:" + server.getAddress().getPort() + "/gdpr");
            // A file in the app's files directory that a completed revoke is expected to delete.
            final File kept = new File(RuntimeEnvironment.getApplication().getFilesDir(), "data.txt");
            MediaTestSupport.write(kept, new byte[]{1});
            final GDPRSettingActivity settings = open(GDPRSettingActivity.class, new Intent());
            // Turning the switch off opens a dialog, and its close button confirms the revoke.
            settings.findViewById(R.id.gdpr_switch).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    run(600);
                    return !kept.exists();
                }
            });
            // The revoke was sent to /gdpr/revoke, the switch shows off and the local file is
            // gone.
            assertEquals("/gdpr/revoke", asked[0]);
            assertFalse(settings.findViewById(R.id.gdpr_switch).isSelected());
            assertFalse(kept.exists());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void homeScreenTabsMenusAndBack() {
        // Five recorded actions of type 2 are enough for the rate dialog to appear together with
        // the home screen.
        for (int i = 0; i < 5; i++) {
            RateManager.getInstance().recordAction(2);
        }
        MainActivity home = home();
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tl_main_view_pager_tab);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Storage", tabs.getTabAt(2).getText().toString());
        // Enough actions were counted: the rate dialog comes with the screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateGuideDialog);
        ShadowDialog.getLatestDialog().dismiss();

        View more = home.findViewById(R.id.iv_main_action_bar_more);
        // The more button is hidden on the first tab and shown once the Storage tab, index 2, is
        // current.
        assertEquals(View.GONE, more.getVisibility());
        ((ViewPager) home.findViewById(R.id.vp_main_phone_storage)).setCurrentItem(2);
        run(500);
        assertEquals(View.VISIBLE, more.getVisibility());

        home.findViewById(R.id.iv_main_action_bar_search).performClick();
        nextStarted(SearchActivity.class);

        // The first back keeps the home screen open, and only a second back finishes it.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** A remote ad config (sid 503) without "interval" still lets the home screen list its recent files. */
    @Test
    public void homeListsRecentFilesUnderAnAdConfigWithoutInterval() throws Exception {
        // A config under infos_503 with max_count and first_position but no interval, stored as
        // the A/B config file path.
        File config = MediaTestSupport.write(new File(MediaTestSupport.root(), "ab.json"),
                "{\"infos_503\":{\"cfgs\":[{\"max_count\":2,\"first_position\":0}]}}".getBytes("UTF-8"));
        PreferenceCache.getInstance(RuntimeEnvironment.getApplication()).putString(AbtestCenterService.KEY_CONFIG_FILE, config.getPath());
        // A 200-byte document under Documents is the recent file the home list should show.
        MediaTestSupport.startApp(MediaTestSupport.write(new File(MediaTestSupport.root(), "Documents/new.doc"), new byte[200]));
        try {
            // The home screen is opened only after the sticky AdConfig event exists, so it starts
            // under that config.
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return EventBus.getDefault().getStickyEvent(AdConfig.class) != null;
                }
            });
            MainActivity home = home();
            final ListView list = (ListView) home.findViewById(R.id.home_list_view);
            // The last row is the recent group (the ad rows go before it).
            Callable<Boolean> shown = new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Looks for the text "new.doc" in a freshly built view of the list's last row.
                    return withText(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list), "new.doc") != null;
                }
            };
            await(shown);
            assertFalse(home.isFinishing());
            // Checks the condition once more so that the outcome is asserted rather than only
            // awaited.
            assertTrue(shown.call());
        } finally {
            // Removes the sticky event so later tests do not start under this ad config.
            EventBus.getDefault().removeStickyEvent(AdConfig.class);
        }
    }

    @Test
    public void drawerRowsOpenTheirScreens() {
        MainActivity home = home();
        final boolean[] opened = new boolean[1];
        // Records the enabled flag of each BooleanHolder event; opening the drawer should post one
        // with true.
        EventBus.getDefault().register(new Object() {
            @Subscribe
            public void onDrawer(BooleanHolder open) {
                opened[0] = open.isEnabled();
            }
        });
        home.findViewById(R.id.iv_main_action_bar_menu).performClick();
        run(100);
        assertTrue(opened[0]);

        // Each row id is paired with the activity its tap should start.
        Object[][] rows = {
                {R.id.tv_drawer_setting, SettingActivity.class},
                {R.id.tv_drawer_about, AboutActivity.class},
                {R.id.tv_drawer_help, FeedbackActivity.class},
        };
        for (Object[] row : rows) {
            home.findViewById((Integer) row[0]).performClick();
            run(300);
            nextStarted((Class) row[1]);
        }
        // The starting state of the USB switch comes from stored config, so the check is that a
        // tap flips it, in both the updater and the row.
        boolean usb = WidgetConfigUpdater.getInstance().isEnabled();
        home.findViewById(R.id.tv_drawer_usb_plugin).performClick();
        assertEquals(!usb, WidgetConfigUpdater.getInstance().isEnabled());
        assertEquals(!usb, home.findViewById(R.id.tv_drawer_usb_plugin).isSelected());
        // The logger notification row leaves TaskConfigUpdater enabled.
        home.findViewById(R.id.tv_drawer_logger_notification).performClick();
        assertTrue(TaskConfigUpdater.getInstance().isEnabled());
    }

    @Test
    public void fileBrowserOpensFoldersSwitchesStyleAndGoesBack() {
        // Creates Docs/Old under external storage, so opening Docs should show one folder.
        File root = Environment.getExternalStorageDirectory();
        File docs = new File(root, "Docs");
        new File(docs, "Old").mkdirs();
        Intent intent = new Intent().putExtra("param_path", root.getAbsolutePath());
        BrowserActivity browser = open(BrowserActivity.class, intent);
        run(500);
        ListView list = (ListView) browser.findViewById(R.id.lv_main_storage_list);
        ((View) withText(list, "Docs").getParent().getParent()).performClick();
        run(500);
        assertNotNull(withText(list, "Old"));

        // The style switcher hides the list and shows the grid.
        browser.findViewById(R.id.iv_main_storage_style_switcher).performClick();
        assertEquals(View.VISIBLE, browser.findViewById(R.id.gv_main_storage_grid).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        StorageFragment storage = (StorageFragment) browser.getSupportFragmentManager().findFragmentById(R.id.fl_browser_content);
        // Sends a back key-up straight to the fragment; it returns to the root, which keeps the
        // grid style chosen above.
        storage.onKey(storage.getView(), KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        run(500);
        assertNotNull(withText(browser.findViewById(R.id.gv_main_storage_grid), "Docs"));
    }

    @Test
    public void fileOperationsNewFolderCopyAndPaste() throws Exception {
        final File root = Environment.getExternalStorageDirectory();
        MainActivity home = home();
        ((ViewPager) home.findViewById(R.id.vp_main_phone_storage)).setCurrentItem(2);
        run(500);
        home.findViewById(R.id.iv_main_action_bar_more).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tv_main_action_more_new_folder).performClick();
        CreateFolderDialog dialog = (CreateFolderDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_create_folder_input)).setText("Projects");
        dialog.findViewById(R.id.tv_create_folder_confirm).performClick();
        assertTrue(new File(root, "Projects").isDirectory());

        // Copy a file of Docs into Projects: select it, copy, pick Projects, paste.
        MediaTestSupport.write(new File(root, "Docs/a.txt"), "text".getBytes("UTF-8"));
        // Registers file system stats for Projects, so a free-space query on it reports available
        // blocks.
        ShadowStatFs.registerStats(new File(root, "Projects"), 1000, 1000, 1000);
        BrowserActivity browser = open(BrowserActivity.class,
                new Intent().putExtra("param_path", new File(root, "Docs").getAbsolutePath()));
        run(500);
        ListView list = (ListView) browser.findViewById(R.id.lv_main_storage_list);
        ((View) withText(list, "a.txt").getParent().getParent()).performLongClick();
        browser.findViewById(R.id.ll_common_operate_bar_copy).performClick();
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        // The path selector's top-path entry moves the picker to the storage root, where Projects
        // is listed.
        picker.findViewById(R.id.iv_select_path).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_top_path).performClick();
        run(200);
        ((View) withText(picker.findViewById(R.id.storage_recy), "Projects").getParent().getParent()).performClick();
        picker.findViewById(R.id.ok).performClick();
        // The copy finishes later than the click, so the test waits for the new file.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new File(root, "Projects/a.txt").isFile();
            }
        });
        assertTrue(new File(root, "Projects/a.txt").isFile());
        // The source file is still there, so the operation was a copy and not a move.
        assertTrue(new File(root, "Docs/a.txt").isFile());
    }

    @Test
    public void searchFindsAFolderAndOpensIt() throws Exception {
        File folder = new File(MediaTestSupport.root(), "Reports");
        folder.mkdirs();
        // startApp is handed the new folder, so search can find it.
        MediaTestSupport.startApp(folder);
        SearchActivity search = open(SearchActivity.class, new Intent());
        EditText input = (EditText) search.findViewById(R.id.et_action_bar_search);
        input.setText("Reports");
        // The IME search action starts SearchResultActivity.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final SearchResultActivity results = open(SearchResultActivity.class, nextStarted(SearchResultActivity.class));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return withText(results.getWindow().getDecorView(), "Reports") != null;
            }
        });
        View row = (View) withText(results.getWindow().getDecorView(), "Reports").getParent().getParent();
        row.performClick();
        // Opening the folder result starts BrowserActivity with the folder's path in "param_path".
        assertEquals(folder.getAbsolutePath(), nextStarted(BrowserActivity.class).getStringExtra("param_path"));
    }

    @Test
    public void splashClosesAndTestPageStoresItsSettings() {
        SplashActivity splash = open(SplashActivity.class, new Intent());
        // The splash has finished within 600 ms of run.
        run(600);
        assertTrue(splash.isFinishing());

        // The test page is reached from the home screen: drawer, About, a tap on the logo.
        MainActivity home = home();
        home.findViewById(R.id.iv_main_action_bar_menu).performClick();
        home.findViewById(R.id.tv_drawer_about).performClick();
        run(300);
        AboutActivity about = open(AboutActivity.class, nextStarted(AboutActivity.class));
        about.findViewById(R.id.iv_about_logo).performClick();
        ModifyTestActivity test = open(ModifyTestActivity.class, nextStarted(ModifyTestActivity.class));
        assertNotNull(test.findViewById(R.id.rg_hide_user_type));
        // The B option stores "b" under key_ab_test_user.
        test.findViewById(R.id.rb_hide_b).performClick();
        ((EditText) test.findViewById(R.id.et_float_ad_type)).setText("3");
        test.findViewById(R.id.btn_float_ad_type_confirm).performClick();
        PreferenceCache prefs = PreferenceCache.getInstance(test);
        assertEquals("b", prefs.getString("key_ab_test_user", ""));
        assertEquals(3, prefs.getInt("float_ad_type_chosen", 0));
        // Recover, then confirming an empty field, sets reset_float_ad_type and leaves the stored
        // 3 as it was.
        test.findViewById(R.id.btn_float_ad_type_recover).performClick();
        ((EditText) test.findViewById(R.id.et_float_ad_type)).setText("");
        test.findViewById(R.id.btn_float_ad_type_confirm).performClick();
        assertTrue(prefs.getBoolean("reset_float_ad_type", false));
        assertEquals(3, prefs.getInt("float_ad_type_chosen", 0));
        // This button changes the buy channel so the stored user type is organic.
        test.findViewById(R.id.btn_hide_page_is_not_buy_user).performClick();
        assertEquals(UserTypeInfo.FirstUserType.organic.ordinal(), (int) BuyChannelApi.getBuyChannelBean(test).getChannelType());
    }

    @Test
    public void settingsAboutAndFeedback() {
        SettingActivity settings = open(SettingActivity.class, new Intent());
        // After the tap, the low-space switch's state matches whether the monitor is enabled.
        settings.findViewById(R.id.setting_lowspace_switch).performClick();
        assertEquals(settings.findViewById(R.id.setting_lowspace_switch).isSelected(),
                LossSpaceMonitor.getInstance().isMonitorEnabled());
        settings.findViewById(R.id.setting_usb_switch).performClick();
        assertEquals(settings.getString(R.string.toast_usb_plugin_switch_enable), ShadowToast.getTextOfLatestToast());

        AboutActivity about = open(AboutActivity.class, new Intent());
        assertEquals("Version 1.1.5", ((TextView) about.findViewById(R.id.tv_about_app_version)).getText().toString());

        FeedbackActivity feedback = open(FeedbackActivity.class, new Intent());
        ((EditText) feedback.findViewById(R.id.container_setting_feedback)).setText("It crashes");
        feedback.findViewById(R.id.iv_common_action_bar_send).performClick();
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail goes to a mailto address built from the feedback_content string, with the typed
        // text in its body.
        assertEquals("mailto:" + feedback.getString(R.string.feedback_content), mail.getData().toString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("It crashes"));

        // With no mail app the screen says so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        feedback = open(FeedbackActivity.class, new Intent());
        ((EditText) feedback.findViewById(R.id.container_setting_feedback)).setText("Again");
        feedback.findViewById(R.id.iv_common_action_bar_send).performClick();
        assertEquals(feedback.getString(R.string.feedback_no_email), ShadowToast.getTextOfLatestToast());
    }
}
