/*
 * Drives the junk-clean jobs through their activities under Robolectric, each on files the test
 * writes: a 3000-byte APK, a 2000-byte temp file and a 60 MiB big file. Most tests scan through
 * CleanTrashActivity, wait for TheApplication.isScanning to clear and read the result groups from
 * the list's TrashGroupAdapter. Cloud settings are put straight into the ABConfigManager singleton
 * through reflection and are forgotten in tearDown. The remaining tests cover the uninstall tip, a
 * Wi-Fi check against an HTTP probe on this machine, and the declared keep-alive components.
 */
package com.my.file.free.function.trash;

import static com.my.file.free.function.trash.CleanTestSupport.await;
import static com.my.file.free.function.trash.CleanTestSupport.freshProcess;
import static com.my.file.free.function.trash.CleanTestSupport.run;
import static com.my.file.free.function.trash.CleanTestSupport.sparse;
import static com.my.file.free.function.trash.CleanTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.cleanresult.CleanResultActivity;
import com.my.file.free.function.cleanresult.NoNeedCleanActivity;
import com.my.file.free.function.daemon.DaemonService;
import com.my.file.free.function.privacy.PrivacyActivity;
import com.my.file.free.function.scanframe.bean.common.itemcommon.CommonItem;
import com.my.file.free.function.scanframe.bean.common.itemcommon.GroupType;
import com.my.file.free.function.scanframe.clean.event.CleanCheckedFileSizeEvent;
import com.my.file.free.function.tip.activity.AppUnInstallActivity;
import com.my.file.free.function.tip.view.OutterCleanDialog;
import com.my.file.free.function.trash.adapter.TrashGroupAdapter;
import com.my.file.free.function.wifiautoscan.service.WifiAutoScanService;
import com.my.file.free.home.GuidePageActivity;
import com.my.file.free.util.FileSizeFormatter2;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.ABConfigManager;
import unnamed.AppComponents;
import unnamed.CleanGroup;
import unnamed.DrawerConfig;
import unnamed.PreferenceCache;
import unnamed.UninstallMonitor;
import unnamed.WifiManagerHelper;

/**
 * The junk clean jobs, each from its screen as the app starts it, on files the test makes.
 */
@RunWith(RobolectricTestRunner.class)
public class CleanJobsTest {
    /**
     * 60 × 1024 × 1024 = 62,914,560 bytes. It is the expected size of the big-file group, and
     * added to 5000 it is the checked size once the big file is ticked.
     */
    private static final long BIG = 60L * 1024 * 1024;

    private File apk;
    private File temp;
    private File big;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a fresh process state. The APK and temp sizes add up to 5000, the
        // junk total that several assertions expect.
        freshProcess();
        apk = write("Download/old.apk", 3000);
        temp = write("cache.tmp", 2000);
        big = sparse("Movies/big.mkv", BIG);
    }

    /** The cloud settings a test set stay behind for no later test. */
    @After
    public void tearDown() throws Exception {
        CleanTestSupport.forgetCloudSettings();
    }

    /**
     * Builds the scan screen with no extras and returns it once the scan flag has cleared.
     */
    private CleanTrashActivity scanned() throws Exception {
        final CleanTrashActivity screen = Robolectric.buildActivity(CleanTrashActivity.class).setup().get();
        await(() -> !TheApplication.isScanning);
        return screen;
    }

    /**
     * The adapter is read again from the list view on each call rather than kept.
     */
    private static TrashGroupAdapter adapter(CleanTrashActivity screen) {
        return (TrashGroupAdapter) ((ExpandableListView) screen.findViewById(R.id.clean_trash_list))
                .getExpandableListAdapter();
    }

    /**
     * Searches the groups in order by type. A missing group throws an AssertionError that names
     * the type, so no later call gets index -1.
     */
    private static int groupIndex(CleanTrashActivity screen, GroupType type) {
        for (int i = 0; i < adapter(screen).getGroupCount(); i++) {
            if (adapter(screen).getItem(i).getGroupType() == type) {
                return i;
            }
        }
        throw new AssertionError("no group " + type);
    }

    private static CleanGroup group(CleanTrashActivity screen, GroupType type) {
        return adapter(screen).getItem(groupIndex(screen, type));
    }

    /** From the app's start: on the first run with the guide switched on, consent leads to the scan. */
    private CleanTrashActivity scanFromTheStart() throws Exception {
        // Sets guide_switch to "1" and the other switches to "0", which is the cloud config this
        // start path runs under.
        setDrawerConfig(new JSONObject("{\"cfgs\":[{\"usb_switch\":\"0\",\"low_space_switch\":\"0\","
                + "\"authority_switch\":\"0\",\"ad_function_choice\":\"1\",\"guide_switch\":\"1\",\"ad_touch_table\":[]}]}"));
        Robolectric.buildActivity(GuidePageActivity.class, new Intent()).setup();
        // The guide screen is built only for the activity it starts. That intent is used to build
        // the privacy screen.
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        run(3000);
        privacy.findViewById(R.id.start_btn).performClick();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Consent must lead to the scan screen with form_guide set. The screen is then built from
        // that same intent so it sees the extra.
        assertEquals(CleanTrashActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra("form_guide", false));
        final CleanTrashActivity screen = Robolectric.buildActivity(CleanTrashActivity.class, start).setup().get();
        await(() -> !TheApplication.isScanning);
        return screen;
    }

    /** Job 1: the scan lists the temp file, the APK and the big file with their sizes. */
    @Test
    public void scanListsTheFilesWithTheirSizes() throws Exception {
        CleanTrashActivity screen = scanFromTheStart();
        // The groups hold exactly the sizes written in setUp: 2000 for the temp file, 3000 for the
        // APK and BIG for the big file.
        assertEquals(2000, group(screen, GroupType.TEMP).getFileSize());
        assertEquals(3000, group(screen, GroupType.APK).getFileSize());
        assertEquals(BIG, group(screen, GroupType.BIG_FILE).getFileSize());
        CommonItem apkItem = (CommonItem) group(screen, GroupType.APK).getItem(0);
        assertEquals("old.apk", apkItem.getName());
        assertEquals(apk.getAbsolutePath(), apkItem.getPath());
        // Found junk is checked, the big file (the user's own) is not.
        TextView button = screen.findViewById(R.id.clean_trash_button);
        assertTrue(button.isEnabled());
        // The label is formatted from 5000 = 3000 + 2000, so the unchecked big file is not part of
        // it.
        assertEquals(screen.getString(R.string.clean_trash_clean_btn, FileSizeFormatter2.formatSize(5000)),
                button.getText().toString());
    }

    /** Job 2: ticking the big file adds it to the checked size; a tap shows its details. */
    @Test
    public void tickingAndTappingAnItem() throws Exception {
        CleanTrashActivity screen = scanned();
        ExpandableListView list = screen.findViewById(R.id.clean_trash_list);
        int bigGroup = groupIndex(screen, GroupType.BIG_FILE);
        // The group is expanded and the looper run before the row is taken. getChildView with a
        // null convertView builds a fresh row for child 0.
        list.expandGroup(bigGroup);
        run(100);
        View row = list.getExpandableListAdapter().getChildView(bigGroup, 0, true, null, list);
        row.findViewById(R.id.item_child_select_button).performClick();
        assertEquals(BIG, CleanCheckedFileSizeEvent.BigFileSize.getSize());
        TextView button = screen.findViewById(R.id.clean_trash_button);
        // After the tick the label covers 5000 + 62,914,560 = 62,919,560 bytes.
        assertEquals(screen.getString(R.string.clean_trash_clean_btn, FileSizeFormatter2.formatSize(5000 + BIG)),
                button.getText().toString());
        row.findViewById(R.id.item_child_item).performClick();
        TextView path = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item_detail_message3);
        // The detail dialog's third message line should end with the big file's folder. The text
        // itself is the failure message.
        assertTrue(path.getText().toString(), path.getText().toString().endsWith("/Movies/"));
    }

    /** Job 3: clean deletes the checked files, keeps the rest and shows the cleaned size. */
    @Test
    public void cleanDeletesTheCheckedFiles() throws Exception {
        CleanTrashActivity screen = scanned();
        screen.findViewById(R.id.clean_trash_button).performClick();
        // The next screen may start later, so the test waits until an activity has been started
        // before taking it.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CleanAnimationActivity.class.getName(), next.getComponent().getClassName());
        // The clean screen is handed the 5000 bytes of checked junk, without the big file.
        assertEquals(5000, next.getLongExtra("junk_size", 0));
        CleanAnimationActivity clean = Robolectric.buildActivity(CleanAnimationActivity.class, next).setup().get();
        // Deletion is awaited because the clean runs after the screen is set up. The big file must
        // survive because it was never checked.
        await(() -> !apk.exists() && !temp.exists());
        assertTrue(big.exists());
        // size_tv shows only the number part of splitSize(5000), which is the first element of the
        // array.
        assertEquals(FileSizeFormatter2.splitSize(5000)[0], ((TextView) clean.findViewById(R.id.size_tv)).getText().toString());
        run(3000);
        assertFalse(TheApplication.isCleaning);
    }

    /** Job 3b: a scan that finds nothing to clean hands on to the "phone is clean" screen. */
    @Test
    public void nothingToCleanShowsThePhoneIsClean() throws Exception {
        // With && the assertion fails at the first file that cannot be deleted.
        assertTrue(apk.delete() && temp.delete() && big.delete());
        // With nothing found, the scan screen finishes itself and starts the next screen.
        assertTrue(scanFromTheStart().isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NoNeedCleanActivity.class.getName(), next.getComponent().getClassName());
        NoNeedCleanActivity screen = Robolectric.buildActivity(NoNeedCleanActivity.class, next).setup().get();
        // Only the direct children of the page's root view are searched. The loop ORs together
        // whether any of them is a TextView holding the clean_no_need text.
        ViewGroup page = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        boolean shown = false;
        for (int i = 0; i < page.getChildCount(); i++) {
            shown |= page.getChildAt(i) instanceof TextView && screen.getString(R.string.clean_no_need)
                    .equals(((TextView) page.getChildAt(i)).getText().toString());
        }
        assertTrue(shown);
    }

    /** Job 4: after a scan, the outside clean shows the checked size, deletes it, and the result shows. */
    @Test
    public void outsideCleanAndResultScreens() throws Exception {
        // The dialog is built after a scan so that there is a checked size for it to show and
        // delete.
        scanned();
        OutterCleanDialog dialog = Robolectric.buildActivity(OutterCleanDialog.class).setup().get();
        run(2500);
        String[] size = FileSizeFormatter2.splitSize(5000);
        assertEquals(size[0] + size[1],
                ((TextView) dialog.findViewById(R.id.layout_outter_clean_value)).getText().toString());
        await(() -> !apk.exists() && !temp.exists());
        assertTrue(big.exists());
        // The result screen is built from an intent made by hand that carries the same size array.
        Intent result = new Intent(RuntimeEnvironment.getApplication(), CleanResultActivity.class)
                .putExtra("clean_size", size);
        CleanResultActivity screen = Robolectric.buildActivity(CleanResultActivity.class, result).setup().get();
        assertEquals(size[0], ((TextView) screen.findViewById(R.id.tv_clean_result_size)).getText().toString());
        assertEquals(size[1], ((TextView) screen.findViewById(R.id.tv_clean_result_size_unit)).getText().toString());
    }

    /** Job 5: the uninstall tip follows its setting and leads on to the scan. */
    @Test
    public void uninstallTipFollowsItsSetting() throws Exception {
        UninstallMonitor monitor = UninstallMonitor.getInstance();
        Field registered = UninstallMonitor.class.getDeclaredField("registered");
        registered.setAccessible(true);
        registered.set(monitor, false);
        assertTrue(monitor.toggle());
        // The package name is the scheme-specific part of the URI, and the tip's packageName extra
        // must equal it.
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gone"));
        RuntimeEnvironment.getApplication().sendBroadcast(removed);
        run(3100);
        Intent tip = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppUnInstallActivity.class.getName(), tip.getComponent().getClassName());
        assertEquals("com.example.gone", tip.getStringExtra("packageName"));
        AppUnInstallActivity screen = Robolectric.buildActivity(AppUnInstallActivity.class, tip).setup().get();
        screen.findViewById(R.id.ok).performClick();
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CleanTrashActivity.class.getName(), scan.getComponent().getClassName());
        // The tip's ok button opens the scan with form_uninstall set.
        assertTrue(scan.getBooleanExtra("form_uninstall", false));
        screen.finish();
        // The tip is finished and the app sent to the background before the second round, so that
        // round starts from the same state as the first.
        CleanTestSupport.background();

        assertFalse(monitor.toggle());
        RuntimeEnvironment.getApplication().sendBroadcast(removed);
        run(3100);
        // With the setting off, the same removal starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Job 6: a newly joined Wi-Fi is checked against a probe on this machine and the result is kept. */
    @Test
    public void wifiCheckAgainstALocalProbe() throws Exception {
        // A DrawerConfig built from null replaces any config left by an earlier test.
        setDrawerConfig(null);
        final AtomicInteger probes = new AtomicInteger();
        HttpServer probe = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        probe.createContext("/generate_204", exchange -> {
            probes.incrementAndGet();
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        probe.start();
        try {
            PreferenceCache.getInstance(RuntimeEnvironment.getApplication()).putString("key_wifi_probe_url",
                    "http://127.0.0.1:" + probe.getAddress().getPort() + "/generate_204");
            String bssid = "02:00:00:00:00:01";
            joinWifi("Cafe", bssid);
            ServiceController<WifiAutoScanService> service =
                    Robolectric.buildService(WifiAutoScanService.class).create();
            // The connectivity broadcast is sent twice, with run(10) after each.
            Intent connected = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
            RuntimeEnvironment.getApplication().sendBroadcast(connected);
            run(10);
            RuntimeEnvironment.getApplication().sendBroadcast(connected);
            run(10);
            // The row is read only after the probe has been hit at least once, followed by a 200
            // ms sleep and run(15000).
            await(() -> probes.get() > 0);
            Thread.sleep(200);
            run(15000);
            // The row is keyed by the BSSID. The SSID is expected with quotes, as joinWifi stored
            // it in the WifiConfiguration.
            Cursor row = AppComponents.getInstance().getDataManager().query2("wifi_scan_result",
                    new String[]{"wifi_ssid", "wifi_connected_info", "wifi_security_level"}, "wifi_mac_address=?",
                    new String[]{bssid}, null);
            assertTrue(row.moveToFirst());
            assertEquals("\"Cafe\"", row.getString(0));
            assertEquals(11, row.getInt(1));
            assertEquals(3, row.getInt(2));
            row.close();
            // A default of -1 tells a missing entry apart from the stored 0.
            assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("check_result_sp_name", 0).getInt(bssid, -1));
            // The window over other apps shows the verdict.
            Field helper = WifiAutoScanService.class.getDeclaredField("wifiManagerHelper");
            helper.setAccessible(true);
            Field result = WifiManagerHelper.class.getDeclaredField("resultText");
            result.setAccessible(true);
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wifi_scan_result_safe, "Cafe"),
                    ((TextView) result.get(helper.get(service.get()))).getText().toString());
            service.destroy();
        } finally {
            // The probe server is stopped with no delay even when an assertion fails.
            probe.stop(0);
        }
    }

    /** The cloud settings as the config request would have left them. */
    private static void setDrawerConfig(JSONObject json) throws Exception {
        // Replaces the drawerConfig field of the ABConfigManager singleton, so no network request
        // is needed.
        Field config = ABConfigManager.class.getDeclaredField("drawerConfig");
        config.setAccessible(true);
        config.set(ABConfigManager.getInstance(), new DrawerConfig(json));
    }

    /** Connects the device to a WPA network of the given name. */
    private static void joinWifi(String ssid, String bssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WIFI_SERVICE);
        // The network is added as WPA_PSK. Its id is passed to the connection info through
        // setNetworkId, which ties the joined network to this configuration.
        WifiConfiguration network = new WifiConfiguration();
        network.SSID = "\"" + ssid + "\"";
        network.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        int id = wifi.addNetwork(network);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setNetworkId(id);
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is reported as Wi-Fi, connected and available.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    /** Job 7: the keep-alive service and receivers are declared, and the service asks to stay. */
    @Test
    public void daemonIsDeclaredAndSticky() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        for (String receiver : new String[]{"DaemonReceiver", "AssistantReceiver"}) {
            // A component missing from the manifest makes getReceiverInfo throw, which fails the
            // test.
            assertNotNull(pm.getReceiverInfo(new ComponentName(pkg,
                    "com.my.file.free.function.daemon." + receiver), 0));
        }
        assertNotNull(pm.getServiceInfo(new ComponentName(pkg,
                "com.my.file.free.function.daemon.DaemonService$InnerDaemonNotifService"), 0));
        DaemonService service =
                Robolectric.buildService(DaemonService.class).create().get();
        // onStartCommand is called directly with flags 0 and start id 1, and must return
        // START_STICKY.
        assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(), 0, 1));
    }
}
