/*
 * Drives the smart lock-screen features through their own screens and services under Robolectric,
 * then checks the results in preferences, the settings store, shadow system services and files.
 * Each test starts from the singletons that setUp resets. Tests that need the lock screen go
 * through showLockScreen, which switches the locker on, starts KeyguardService, broadcasts
 * screen-off and builds the LockScreenActivity that was started in response. The service
 * controller is kept in a field so tearDown can destroy it. Torch tests first register camera "0",
 * with or without a flash, and read its torch state from the shadow CameraManager.
 */
package com.my.file.free.function.brightestflashlightpro;

import static com.my.file.free.function.applock.LockTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.function.brightestflashlightpro.lock.LockManager;
import com.my.file.free.function.brightestflashlightpro.lock.LockScreenActivity;
import com.my.file.free.function.brightestflashlightpro.lock.keyguard.KeyguardController;
import com.my.file.free.function.brightestflashlightpro.lock.keyguard.KeyguardService;
import com.my.file.free.function.brightestflashlightpro.lock.notifier.CustomDragViewPager;
import com.my.file.free.function.wallpaper.activity.LockerSettingActivity;
import com.my.file.free.function.wallpaper.activity.WallpaperActivity;
import com.my.file.free.function.wallpaper.activity.WallpaperSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;
import unnamed.ABConfigManager;
import unnamed.FileDownloader;
import unnamed.InstalledAppDao;
import unnamed.PreferenceCache;
import unnamed.SettingsStore;
import unnamed.SmartChargeDialog;
import unnamed.WallpaperAdapter;
import unnamed.WallpaperItem;

/**
 * The smart lock-screen jobs from their screens: the switch, the lock screen on screen-off, the
 * torch and SOS, wallpapers (one downloaded from a server on this machine), smart charge, and the
 * notifier provider and app table.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenJobsTest {

    private Application app;
    /**
     * Set only by showLockScreen, so it stays null in tests that never start the service; tearDown
     * checks for that before destroying.
     */
    private ServiceController<KeyguardService> service;

    @Before
    public void setUp() throws Exception {
        // Each test begins by resetting the process state of the classes it touches, so values
        // written by an earlier test are not read back here.
        resetProcessState(PreferenceCache.class, SettingsStore.class, KeyguardController.class, LockManager.class,
                ABConfigManager.class, FileDownloader.class);
        app = RuntimeEnvironment.getApplication();
        // After the reset, KeyguardController's static appContext is pointed at this test's
        // application.
        setStatic(KeyguardController.class, "appContext", app);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    private void addCameraWithFlash() {
        CameraCharacteristics chars = ShadowCameraCharacteristics.newCameraCharacteristics();
        // FLASH_INFO_AVAILABLE set to true is what separates this camera from the one in
        // cameraWithoutFlashLeavesTheTorchUnavailable, which is added with default
        // characteristics.
        shadowOf(chars).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", chars);
    }

    /** The torch of camera "0"; false while nothing has switched it. */
    private boolean torchOn() {
        try {
            return shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).getTorchMode("0");
        } catch (RuntimeException neverSet) {
            return false;
        }
    }

    /** The smart locker switched on and its service running, then the screen turned off. */
    private LockScreenActivity showLockScreen() {
        SettingsStore.getInstance().setFlashScreenLocker(true);
        // startCommand(0, 1) passes no flags and start id 1; the controller is kept in the field
        // for tearDown.
        service = Robolectric.buildService(KeyguardService.class).create().startCommand(0, 1);
        // The screen-off broadcast is sent only once the service is running; idle() then lets the
        // main looper deliver it.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // Other activities may have been started first, so the queue is drained until the
        // LockScreenActivity intent turns up; an empty queue leaves shown null and fails the
        // assertion.
        Intent shown = shadowOf(app).getNextStartedActivity();
        while (shown != null && !LockScreenActivity.class.getName().equals(shown.getComponent().getClassName())) {
            shown = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("screen-off brings the lock screen", shown);
        // The activity is built from the very intent that was started, so its extras reach it;
        // after setup, the window is given focus.
        ActivityController<LockScreenActivity> c = Robolectric.buildActivity(LockScreenActivity.class, shown).setup();
        idle();
        c.windowFocusChanged(true);
        LockScreenActivity activity = c.get();
        return activity;
    }

    @Test
    public void smartLockerSwitchStartsAndStopsTheService() {
        ActivityController<LockerSettingActivity> c = Robolectric.buildActivity(LockerSettingActivity.class).setup();
        // One click turns the locker on: the service must be started, and both the preference key
        // and the settings store must read true.
        c.get().findViewById(R.id.ll_setting_smart_locker).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(KeyguardService.class.getName(), started.getComponent().getClassName());
        assertTrue(PreferenceCache.getInstance(app).getBoolean("key_is_locker_open", false));
        assertTrue(SettingsStore.getInstance().isFlashScreenLocker());

        // Turning the lock off through LockManager, not through the screen, must stop the same
        // service and clear the store flag.
        LockManager.getInstance().setLockEnabled(false);
        assertEquals(KeyguardService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(SettingsStore.getInstance().isFlashScreenLocker());
    }

    @Test
    public void screenOffShowsTheLockScreenAndSwipingLeftUnlocks() {
        LockScreenActivity activity = showLockScreen();
        String time = ((TextView) activity.findViewById(R.id.locker_content_time)).getText().toString();
        // The clock must read two digits, a colon and two more digits, such as 09:05; on failure,
        // the text itself is the assertion message.
        assertTrue(time, time.matches("\\d\\d:\\d\\d"));
        assertFalse(((TextView) activity.findViewById(R.id.locker_content_date)).getText().toString().isEmpty());
        // Before the swipe, the activity is not finishing. Setting the pager to page 0 without
        // animation plays the left swipe, and after idle the activity must be finishing.
        assertFalse(activity.isFinishing());
        ((CustomDragViewPager) activity.findViewById(R.id.locker_content_pager)).setCurrentItem(0, false);
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void flashButtonTurnsTheTorchOnAndTheNotificationTurnsItOff() {
        addCameraWithFlash();
        LockScreenActivity activity = showLockScreen();
        activity.findViewById(R.id.locker_tool_flash_light).performClick();
        // 500 ms of looper time lets the torch switch before its state is read; the notification
        // with id 1 must then be posted.
        idle(500);
        assertTrue(torchOn());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(1));

        // Broadcasting "clock_flashlight" must turn the torch off and cancel notification 1.
        app.sendBroadcast(new Intent("clock_flashlight"));
        idle();
        assertFalse(torchOn());
        assertNull(shadowOf(nm).getNotification(1));
    }

    @Test
    public void sosBlinksTheTorchUntilItIsTurnedOff() {
        addCameraWithFlash();
        LockScreenActivity activity = showLockScreen();
        activity.findViewById(R.id.locker_tool_sos).performClick();
        List<Boolean> states = new ArrayList<>();
        // Eight samples 250 ms apart cover two seconds. A blinking torch gives at least one on and
        // one off among them, as in [true, false, true, ...].
        for (int i = 0; i < 8; i++) {
            idle(250);
            states.add(torchOn());
        }
        assertTrue(states.toString(), states.contains(true) && states.contains(false));
        assertTrue(activity.findViewById(R.id.locker_tool_sos).isSelected());

        // A second click stops SOS. The torch is read twice, one second apart, so a blink still
        // scheduled after the stop would show up as on.
        activity.findViewById(R.id.locker_tool_sos).performClick();
        idle(1000);
        assertFalse(torchOn());
        idle(1000);
        assertFalse("blinking stopped", torchOn());
    }

    @Test
    public void cameraWithoutFlashLeavesTheTorchUnavailable() {
        // Camera "0" here has default characteristics without FLASH_INFO_AVAILABLE, so pressing
        // the flash button must leave the torch off.
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        LockScreenActivity activity = showLockScreen();
        activity.findViewById(R.id.locker_tool_flash_light).performClick();
        idle(500);
        assertFalse(torchOn());
    }

    @Test
    public void wallpaperIsBuiltInOrDownloadedFromThisMachineAndSet() throws Exception {
        ActivityController<WallpaperSettingActivity> settings = Robolectric.buildActivity(WallpaperSettingActivity.class).setup();
        // Choosing a custom wallpaper must write false to key_wallpaper_follow_system, and the
        // default of true makes a missing key fail too. The started WallpaperActivity intent is
        // kept as grid and built later.
        settings.get().findViewById(R.id.ll_customize_wallpaper).performClick();
        assertFalse(PreferenceCache.getInstance(app).getBoolean("key_wallpaper_follow_system", true));
        Intent grid = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), grid.getComponent().getClassName());

        // Twelve bytes are served for /wall_2.png, and the saved file must have exactly this
        // length, 12.
        final byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4, 5, 6, 7, 8};
        NanoHTTPD server = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                if (!session.getUri().equals("/wall_2.png")) {
                    return new Response(Response.Status.NOT_FOUND, "text/html", "<h1>Not found</h1>");
                }
                return new Response(Response.Status.OK, "image/png", new ByteArrayInputStream(image));
            }
        };
        server.start();
        try {
            // done[0] records onComplete and done[1] records onFailure; each await waits until
            // either one is set.
            final boolean[] done = new boolean[2];
            FileDownloader.DownloadListener listener = new FileDownloader.DownloadListener() {
                public void onComplete() { done[0] = true; }
                public void onProgress(int progress) { }
                public void onFailure() { done[1] = true; }
            };
            String base = "http://127.0.0.1:" + server.getListeningPort();
            FileDownloader.getInstance().download(base + "/wall_2.png", "wallpaper", listener);
            assertTrue(await(() -> done[0] || done[1]));
            assertTrue("download finished", done[0]);

            // A 404 reply fails and saves nothing.
            done[0] = false;
            FileDownloader.getInstance().download(base + "/wall_9.png", "wallpaper", listener);
            assertTrue(await(() -> done[0] || done[1]));
            assertTrue("a 404 reply ends in onFailure", done[1] && !done[0]);
            assertFalse(new File(Environment.getExternalStorageDirectory() + "/com.my.file.free/wallpaper/wall_9.png").exists());
        } finally {
            // The server is stopped in finally, so its socket closes even when an assertion above
            // fails.
            server.stop();
        }
        // Downloading /wall_2.png into "wallpaper" saves the file under com.my.file.free/wallpaper
        // in external storage, named after the last URL segment.
        File file = new File(Environment.getExternalStorageDirectory() + "/com.my.file.free/wallpaper/wall_2.png");
        assertEquals(image.length, file.length());

        // The activity is built from the grid intent captured earlier and given a hand-made list:
        // a selected built-in item with an empty localPath, followed by the downloaded file.
        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class, grid).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_wallpaper_container);
        List<WallpaperItem> items = new ArrayList<>();
        WallpaperItem builtIn = new WallpaperItem();
        builtIn.isLocal = true;
        builtIn.imageResId = R.drawable.wallpaper_1;
        builtIn.localPath = "";
        builtIn.selected = true;
        items.add(builtIn);
        WallpaperItem downloaded = new WallpaperItem();
        downloaded.originalDownloaded = true;
        downloaded.localPath = file.getAbsolutePath();
        items.add(downloaded);
        list.setAdapter(new WallpaperAdapter(items, activity));
        // The list is laid out while detached, so getChildAt(0) and getChildAt(1) return the two
        // item views to click.
        layoutDetached(list);
        // Picking the downloaded item stores its absolute path. Picking the built-in one then
        // stores the empty string, which is checked with a null default so that an unwritten key
        // fails.
        list.getChildAt(1).performClick();
        assertEquals(file.getAbsolutePath(), PreferenceCache.getInstance(app).getString("key_chosen_wallpaper_path", ""));
        list.getChildAt(0).performClick();
        assertEquals("", PreferenceCache.getInstance(app).getString("key_chosen_wallpaper_path", null));
    }

    @Test
    public void smartChargeDialogTogglesItsSetting() {
        LockerSettingActivity activity = Robolectric.buildActivity(LockerSettingActivity.class).setup().get();
        // The dialog is shown over a set-up LockerSettingActivity. Each click on its icon flips
        // key_smart_charge_enable, and each check uses the opposite default so a missing key
        // fails.
        SmartChargeDialog dialog = new SmartChargeDialog(activity);
        dialog.show();
        dialog.findViewById(R.id.dialog_introduce_charge_iv).performClick();
        assertTrue(PreferenceCache.getInstance(app).getBoolean("key_smart_charge_enable", false));
        dialog.findViewById(R.id.dialog_introduce_charge_iv).performClick();
        assertFalse(PreferenceCache.getInstance(app).getBoolean("key_smart_charge_enable", true));
    }

    @Test
    public void notifierProviderAndAppTableKeepTheirRows() throws Exception {
        Uri table = Uri.parse("content://com.my.file.free.notifier.provider/application_table_name");
        ContentValues values = new ContentValues();
        values.put("saved_package_name", "com.example.alpha");
        // An insert through the table URI with /0 appended must return a row URI; the query then
        // counts exactly one row.
        assertNotNull(app.getContentResolver().insert(Uri.withAppendedPath(table, "0"), values));
        Cursor cursor = app.getContentResolver().query(table, null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.close();
        // The delete goes through /1 with the package name as its selection and must report one
        // deleted row.
        assertEquals(1, app.getContentResolver().delete(Uri.withAppendedPath(table, "1"),
                "saved_package_name=?", new String[]{"com.example.alpha"}));

        installLauncherApp("com.example.alpha", "Alpha");
        // The result of the sync is awaited rather than read at once; after removeApp, the lookup
        // must already return null.
        InstalledAppDao.getInstance().syncAppTable();
        assertTrue(await(() -> "Alpha".equals(InstalledAppDao.getInstance().getAppName("com.example.alpha"))));
        InstalledAppDao.getInstance().removeApp("com.example.alpha");
        assertNull(InstalledAppDao.getInstance().getAppName("com.example.alpha"));
    }
}
