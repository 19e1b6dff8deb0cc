/*
 * Robolectric tests that drive the app's media screens from start-up to their final views, using
 * files written under external storage and listed in a fake media store. Each test first calls
 * startApp, which registers the files and waits for the app's scan, and only then opens a screen.
 * One screen leads to the next by taking the intent the previous screen started, through next, and
 * building the target activity with open. Lists fill on background threads, so filled, expandable
 * and waitFor poll while running the main looper until a count or state is reached. tearDown
 * clears the preference and config singletons after every test.
 */
package com.my.file.free.function;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.cpcphone.abtestcenter.AbtestCenterService;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.apkmanager.AppManagerActivity;
import com.my.file.free.function.applock.LockTestSupport;
import com.my.file.free.function.bigfile.BigFileActivity;
import com.my.file.free.function.docmanager.DocManagerActivity;
import com.my.file.free.function.download.DownloadFileActivity;
import com.my.file.free.function.fileanalyze.FileAnalyzeActivity;
import com.my.file.free.function.image.ImageFolderActivity;
import com.my.file.free.function.image.subpage.ImageAlbumActivity;
import com.my.file.free.function.music.MusicFolderActivity;
import com.my.file.free.function.music.subpage.MusicAlbumDetailActivity;
import com.my.file.free.function.privacy.PrivacyActivity;
import com.my.file.free.function.recent.RecentFileActivity;
import com.my.file.free.function.recent.RecentImageActivity;
import com.my.file.free.function.transfer.activity.TransferRecordActivity;
import com.my.file.free.function.video.VideoFolderActivity;
import com.my.file.free.function.video.subpage.VideoAlbumDetailActivity;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.home.GuidePageActivity;
import com.my.file.free.home.MainActivity;
import com.my.file.free.home.guideanalyze.GuideAnalyzeActivity;
import com.my.file.free.util.ScreenUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import unnamed.ABConfigManager;
import unnamed.DrawerConfig;
import unnamed.ImagePagerAdapter;
import unnamed.PreferenceCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import static com.my.file.free.function.MediaTestSupport.jpeg;
import static com.my.file.free.function.MediaTestSupport.mediaStore;
import static com.my.file.free.function.MediaTestSupport.root;
import static com.my.file.free.function.MediaTestSupport.startApp;
import static com.my.file.free.function.MediaTestSupport.waitFor;
import static com.my.file.free.function.MediaTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The media screens' jobs (pictures, videos, music, documents, apps, downloads, recent files and
 * storage analysis) from the app's start on files the test made and put in the media store.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    /**
     * JUnit runs this after every test, whether it passed or failed, so a failed test does not
     * carry its preferences or config into the next one.
     */
    @After
    public void tearDown() throws Exception {
        // The next test's app starts as a new install (the preferences are kept in a singleton).
        LockTestSupport.resetProcessState(PreferenceCache.class, ABConfigManager.class);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume, and visible attaches its
        // window, so views can measure and take clicks. The activity stays live for the rest of
        // the test.
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    private static Intent next(Activity from, Class<?> expected) {
        // Robolectric records a started activity instead of launching it, and this pops the oldest
        // one recorded. Each call therefore takes one intent from the queue, and a screen that
        // started nothing fails the not-null assertion.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The intent is returned so the caller can build the target screen itself, as in
        // open(X.class, next(from, X.class)).
        return intent;
    }

    /**
     * Waits for an exact item count. A list that ends with more or fewer rows never meets the
     * condition, so waitFor fails with its time-out instead of returning.
     */
    private static RecyclerView filled(Activity activity, final int count) {
        final RecyclerView list = activity.findViewById(R.id.folder_recycler_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is checked for null first because some screens set it only after
                // their load finishes.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
        return list;
    }

    /** A tap on a row, through the row the adapter builds and binds. */
    @SuppressWarnings("unchecked")
    private static void tap(RecyclerView list, int position) {
        // The holder is built and bound here rather than taken from the laid-out list, so the tap
        // works even when the RecyclerView has laid out no rows. Binding is what attaches the
        // row's click listener that performClick then fires.
        RecyclerView.Adapter adapter = list.getAdapter();
        // The position's view type is passed so that a list with several row layouts builds the
        // layout that matches the row.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
    }

    /**
     * Adds up the children of every group, so two groups holding 2 and 1 files give 3. An adapter
     * with no groups gives 0.
     */
    private static int children(ExpandableListAdapter adapter) {
        int count = 0;
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            count += adapter.getChildrenCount(g);
        }
        return count;
    }

    /**
     * Only the total number of children is awaited. The caller asserts the group count separately
     * when it matters.
     */
    private static ExpandableListAdapter expandable(Activity activity, int id, final int children) {
        final ExpandableListView list = activity.findViewById(id);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getExpandableListAdapter() != null && children(list.getExpandableListAdapter()) == children;
            }
        });
        return list.getExpandableListAdapter();
    }

    /**
     * Three pictures in two folders, Camera with a and b and Trip with c, so the album screen must
     * settle on exactly 2 albums.
     */
    @Test
    public void imagesAlbumsPhotosAndTheViewer() throws Exception {
        File a = jpeg(new File(root(), "DCIM/Camera/a.jpg"), 40);
        File b = jpeg(new File(root(), "DCIM/Camera/b.jpg"), 40);
        File c = jpeg(new File(root(), "Pictures/Trip/c.jpg"), 40);
        startApp(a, b, c);
        ImageFolderActivity folders = open(ImageFolderActivity.class, new Intent());
        RecyclerView albums = filled(folders, 2);
        // Row 0 is tapped without knowing which album sorts first. The assertions below accept
        // either order.
        int camera = 0;
        tap(albums, camera);
        Intent albumIntent = next(folders, ImageAlbumActivity.class);
        ImageAlbumActivity album = open(ImageAlbumActivity.class, albumIntent);
        RecyclerView photos = album.findViewById(R.id.folder_recycler_view);
        int count = photos.getAdapter().getItemCount();
        // Camera holds 2 photos and Trip holds 1, so the count is 2 or 1 depending on which album
        // is row 0.
        assertTrue(count == 2 || count == 1);
        tap(photos, 0);
        RecentImageActivity viewer = open(RecentImageActivity.class, next(album, RecentImageActivity.class));
        ViewPager pager = viewer.findViewById(R.id.vp_image);
        assertEquals(count, pager.getAdapter().getCount());
        // The viewer opens on the first photo of the tapped album, so the title is "1/2" or "1/1".
        assertEquals("1/" + count, ((TextView) viewer.findViewById(R.id.tv_title)).getText().toString());
        viewer.findViewById(R.id.iv_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_delete_confirm_ok).performClick();
        // Deleting the shown photo leaves one fewer. With count 2 that is 1 page left, and with
        // count 1 it is none.
        final int left = count - 1;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any of the three files going missing shows that the confirmed delete reached the
                // disk.
                return !(a.exists() && b.exists() && c.exists());
            }
        });
        // If the last photo was deleted the viewer is expected to close. Otherwise the pager keeps
        // only the remaining pages.
        assertTrue(left == 0 ? viewer.isFinishing() : pager.getAdapter().getCount() == left);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theViewerOpensAtTheTappedPictureAndDrawsIt() throws Exception {
        startApp(jpeg(new File(root(), "Pictures/Trip/a.jpg"), 40), jpeg(new File(root(), "Pictures/Trip/b.jpg"), 40));
        ImageFolderActivity folders = open(ImageFolderActivity.class, new Intent());
        tap(filled(folders, 1), 0);
        ImageAlbumActivity album = open(ImageAlbumActivity.class, next(folders, ImageAlbumActivity.class));
        // Row 1 is the second of the album's two photos, so the viewer is expected to open at page
        // index 1 with the title "2/2".
        tap((RecyclerView) album.findViewById(R.id.folder_recycler_view), 1);
        RecentImageActivity viewer = open(RecentImageActivity.class, next(album, RecentImageActivity.class));
        ViewPager pager = viewer.findViewById(R.id.vp_image);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.tv_title)).getText().toString());
        final ImageView shown = ((ImagePagerAdapter) pager.getAdapter()).getPrimaryView();
        // Glide loads on its own threads, so the page's drawable is polled until the decoded
        // bitmap drawable arrives.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown.getDrawable() instanceof GlideBitmapDrawable;
            }
        });
        assertNotNull(((GlideBitmapDrawable) shown.getDrawable()).getBitmap());
    }

    @Test
    public void videosOpenAFolderAndAVideoWithNoPlayerGivesTheToast() throws Exception {
        // 2048 zero bytes are enough for a store entry with the mp4 extension. The file's content
        // is never played.
        File v = write(new File(root(), "Movies/clip.mp4"), new byte[2048]);
        startApp(v);
        VideoFolderActivity folders = open(VideoFolderActivity.class, new Intent());
        tap(filled(folders, 1), 0);
        VideoAlbumDetailActivity detail = open(VideoAlbumDetailActivity.class, next(folders, VideoAlbumDetailActivity.class));
        RecyclerView videos = filled(detail, 1);
        tap(videos, 0);
        // The test installs no video player, so the tap on the video is expected to end in the
        // app's no-app toast.
        assertEquals(TheApplication.getAppContext().getString(R.string.no_app_open_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void musicAlbumsAndTheirSongs() throws Exception {
        // Both songs lie in one folder, and the fake store gives both the album key "album", so
        // the folder screen shows 1 row and the detail screen 2 songs.
        File s1 = write(new File(root(), "Music/Band/one.mp3"), new byte[512]);
        File s2 = write(new File(root(), "Music/Band/two.mp3"), new byte[512]);
        startApp(s1, s2);
        MusicFolderActivity folders = open(MusicFolderActivity.class, new Intent());
        tap(filled(folders, 1), 0);
        MusicAlbumDetailActivity detail = open(MusicAlbumDetailActivity.class, next(folders, MusicAlbumDetailActivity.class));
        // The assertion is the wait itself: if the detail list never reaches 2 songs, waitFor
        // fails.
        filled(detail, 2);
    }

    @Test
    public void documentsByTypeAndTheDocTableProvider() throws Exception {
        File pdf = write(new File(root(), "Documents/a.pdf"), new byte[100]);
        File txt = write(new File(root(), "Documents/b.txt"), "text".getBytes());
        File txt2 = write(new File(root(), "Documents/c.txt"), "more".getBytes());
        startApp(pdf, txt, txt2);
        DocManagerActivity docs = open(DocManagerActivity.class, new Intent());
        // One pdf and two txt files give 3 documents in 2 type groups.
        ExpandableListAdapter groups = expandable(docs, R.id.elv_apk, 3);
        assertEquals(2, groups.getGroupCount());

        // Goes past the screen to the app's document table provider and checks insert, update,
        // query and delete, each by the row's id.
        Uri table = Uri.parse("content://com.my.file.free.database.contentprovider.DocFileContentProvider/doc_file_table");
        android.content.ContentResolver resolver = TheApplication.getAppContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("doc_name", "a.pdf");
        values.put("doc_path", pdf.getPath());
        values.put("doc_size", 100);
        Uri row = resolver.insert(table, values);
        String id = row.getLastPathSegment();
        // The inserted row's URI ends in its new id. An id of "0" is rejected as a sign the insert
        // did not take.
        assertFalse("0".equals(id));
        ContentValues renamed = new ContentValues();
        renamed.put("doc_name", "b.pdf");
        // Renaming by id must touch exactly 1 row, and the query below must read the new name
        // back.
        assertEquals(1, resolver.update(table, renamed, "doc_id=?", new String[]{id}));
        Cursor cursor = resolver.query(table, new String[]{"doc_name"}, "doc_id=?", new String[]{id}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("b.pdf", cursor.getString(0));
        cursor.close();
        assertEquals(1, resolver.delete(table, "doc_id=?", new String[]{id}));
    }

    @Test
    public void appsListsInstalledAppsAndApkFiles() throws Exception {
        // An installed package is faked through the shadow package manager. Its sourceDir points
        // at a written file so the app has a real path to read the size from.
        PackageInfo info = new PackageInfo();
        info.packageName = "org.example.notes";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = write(new File(root(), "data/notes.apk"), new byte[300]).getPath();
        info.applicationInfo.name = "Notes";
        shadowOf(TheApplication.getAppContext().getPackageManager()).installPackage(info);
        File apk = write(new File(root(), "Download/game.apk"), new byte[1000]);
        startApp(apk);
        AppManagerActivity apps = open(AppManagerActivity.class, new Intent());
        final ExpandableListView list = apps.findViewById(R.id.app_expand_lv);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The screen's list is awaited until it has 3 groups. The loop below then searches
                // every group, so it does not depend on which group holds which entry.
                return list.getExpandableListAdapter().getGroupCount() == 3;
            }
        });
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        boolean notes = false;
        boolean game = false;
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int i = 0; i < adapter.getChildrenCount(g); i++) {
                com.my.file.free.function.apkmanager.AppChildBean child =
                        (com.my.file.free.function.apkmanager.AppChildBean) adapter.getChild(g, i);
                // The flags are combined with OR, so a match in any child sets each flag, and
                // later rows never clear it.
                notes |= "org.example.notes".equals(child.packageName);
                game |= apk.getPath().equals(child.fullPath);
            }
        }
        assertTrue(notes);
        assertTrue(game);
    }

    @Test
    public void downloadsListTheDownloadFolder() throws Exception {
        // The app keeps the download folder it found first (a static), so the file goes there.
        File dl = write(new File(BaseDataBean.downloadPath, "report.pdf"), new byte[200]);
        startApp(dl);
        DownloadFileActivity downloads = open(DownloadFileActivity.class, new Intent());
        expandable(downloads, R.id.zip_expand_lv, 1);
    }

    /** The home screen's recent list: its title opens the recent-files screen with the new file. */
    @Test
    public void recentTitleOnHomeOpensRecentFiles() throws Exception {
        // A single new document is enough to give the home screen a recent entry below its header
        // row.
        startApp(write(new File(root(), "Documents/new.doc"), new byte[200]));
        MainActivity home = open(MainActivity.class, new Intent());
        final ListView homeList = home.findViewById(R.id.home_list_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than 1 row means at least one recent group has been added after the header.
                return homeList.getAdapter().getCount() > 1;
            }
        });
        // Row 0 is the header; row 1 is the first recent group, which carries the list title.
        homeList.getAdapter().getView(1, null, homeList).findViewById(R.id.item_recent_title).performClick();
        // The title's click is expected to start the recent-files screen, which is then built from
        // that intent.
        RecentFileActivity recent = open(RecentFileActivity.class, next(home, RecentFileActivity.class));
        final ListView recentList = recent.findViewById(R.id.recent_expand_lv);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recentList.getAdapter() != null && recentList.getAdapter().getCount() > 0;
            }
        });
        // Each row of the recent list holds its own inner ListView of files. Row 0 of the first
        // group is expected to be the new document.
        ListView files = recentList.getAdapter().getView(0, null, recentList).findViewById(R.id.item_block_list_view);
        View row = files.getAdapter().getView(0, null, files);
        assertEquals("new.doc", ((TextView) row.findViewById(R.id.inner_item_file_name)).getText().toString());
    }

    /**
     * Home's Analyze scan leads to the storage analysis, whose "Big files" lists the 120 MB file;
     * leaving check mode drops its selection, so deleting the next selection spares it.
     */
    @Test
    public void analyzeLeadsToTheBigFiles() throws Exception {
        File big = new File(root(), "Movies/huge.zip");
        File other = new File(root(), "Movies/other.zip");
        big.getParentFile().mkdirs();
        // setLength makes the files 120 MB and 110 MB without writing any data, so the test stays
        // fast and uses little disk.
        RandomAccessFile sparse = new RandomAccessFile(big, "rw");
        sparse.setLength(120L * 1024 * 1024);
        sparse.close();
        sparse = new RandomAccessFile(other, "rw");
        sparse.setLength(110L * 1024 * 1024);
        sparse.close();
        startApp(big, other);
        MainActivity home = open(MainActivity.class, new Intent());
        home.findViewById(R.id.home_button_analyze).performClick();
        // The Analyze button shows a scan dialog first. Only after it closes is the analysis
        // screen expected to have started.
        scanDialogEnds();
        FileAnalyzeActivity analyze = open(FileAnalyzeActivity.class, next(home, FileAnalyzeActivity.class));
        analyze.findViewById(R.id.tv_big_file).performClick();
        BigFileActivity bigScreen = open(BigFileActivity.class, next(analyze, BigFileActivity.class));
        ExpandableListView list = bigScreen.findViewById(R.id.elv_big_file);
        // Both zips, at 120 MB and 110 MB, are expected in the big-file list.
        ExpandableListAdapter files = expandable(bigScreen, R.id.elv_big_file, 2);
        View first = files.getChildView(0, 0, false, null, list);
        // The second child is passed as the group's last child, the way the list would ask for it.
        View second = files.getChildView(0, 1, true, null, list);
        // The two rows may come in either order, so whichever row shows huge.zip is the one kept.
        boolean hugeFirst = "huge.zip".equals(((TextView) first.findViewById(R.id.tv_app_name)).getText().toString());
        View row = hugeFirst ? first : second;
        assertEquals("huge.zip", ((TextView) row.findViewById(R.id.tv_app_name)).getText().toString());

        // Long press: check mode on (huge.zip selected), again: off; then other.zip alone is deleted.
        row.performLongClick();
        // A second long press on the same row turns check mode off again, which drops huge.zip
        // from the selection.
        row.performLongClick();
        (hugeFirst ? second : first).performLongClick();
        // The row count is taken before the delete, so the drop of exactly one row can be checked
        // afterwards.
        int rows = list.getCount();
        bigScreen.findViewById(R.id.ll_common_operate_bar_delete).performClick();
        // Deleting asks for confirmation, and the delete happens only when the dialog's OK is
        // clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_confirm_ok).performClick();
        assertFalse(other.exists());
        assertTrue(big.exists());
        // The list drops the deleted row as soon as the delete is done.
        assertEquals(rows - 1, list.getCount());
    }

    @Test
    public void storageAnalysisShowsTheCategorySizes() throws Exception {
        File pic = jpeg(new File(root(), "DCIM/p.jpg"), 40);
        startApp(pic);
        // Opened directly, without a home-screen scan, to show the sizes computed from startApp's
        // scan.
        FileAnalyzeActivity analyze = open(FileAnalyzeActivity.class, new Intent());
        ViewPager pager = analyze.findViewById(R.id.page);
        assertNotNull(pager.getAdapter());
        // Runs the posted main-thread work so the category size texts are filled in before they
        // are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView images = analyze.findViewById(R.id.tv_image_size);
        assertTrue(images.getText().toString().startsWith("Images"));
        assertFalse(((TextView) analyze.findViewById(R.id.tv_usage)).getText().toString().isEmpty());
    }

    @Test
    public void firstRunGuideScansThenOpensTheStorageAnalysis() throws Exception {
        // A remote config (a file on this machine, named by the setting) turns the analysis guide on.
        File config = write(new File(root(), "ab.json"), ("{\"infos_260\":{\"cfgs\":[{\"usb_switch\":\"0\","
                + "\"low_space_switch\":\"0\",\"authority_switch\":\"0\",\"ad_function_choice\":\"1\","
                + "\"analysis_guide_switch\":\"1\",\"ad_touch_table\":[]}]}}").getBytes("UTF-8"));
        // The config path is stored before any screen opens, so the config is loaded from this
        // file.
        PreferenceCache.getInstance(TheApplication.getAppContext()).putString(AbtestCenterService.KEY_CONFIG_FILE, config.getPath());
        // Only the store is filled here: startApp is not called, so consent is not given and the
        // launcher goes to the privacy screen.
        mediaStore(jpeg(new File(root(), "DCIM/g.jpg"), 40));
        GuidePageActivity launcher = open(GuidePageActivity.class, new Intent());
        PrivacyActivity privacy = open(PrivacyActivity.class, next(launcher, PrivacyActivity.class));
        // The config's answer comes on a worker thread while the consent screen shows.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DrawerConfig drawer = ABConfigManager.getInstance().getDrawerConfig();
                // The consent button is clicked only after the drawer config reports the guide
                // switch on. The guide screen's start depends on that switch.
                return drawer != null && drawer.isAnalysisGuideSwitch();
            }
        });
        privacy.findViewById(R.id.start_btn).performClick();
        // Accepting consent is expected to lead to the analysis guide because the config turned it
        // on.
        final GuideAnalyzeActivity guide = open(GuideAnalyzeActivity.class, next(privacy, GuideAnalyzeActivity.class));
        guide.findViewById(R.id.home_button_analyze).performClick();
        scanDialogEnds();
        next(guide, FileAnalyzeActivity.class);
        // After the scan the guide opens the storage analysis and finishes itself.
        assertTrue(guide.isFinishing());
    }

    /** The received tab of the transfer records has the same Analyze scan as home. */
    @Test
    public void receivedTabAnalyzeShowsTheScan() throws Exception {
        // No files are needed, since the tab's storage section reads the volumes rather than the
        // store.
        startApp();
        // The tab reads the phone's storage volumes: one mounted primary volume.
        StorageManager storage = (StorageManager) TheApplication.getAppContext().getSystemService(Context.STORAGE_SERVICE);
        // A single primary volume, mounted and rooted at the test's storage folder.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", root(), "Storage",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        TransferRecordActivity history = open(TransferRecordActivity.class, new Intent());
        // The tab builds its storage section when it is swiped to.
        ((ViewPager) history.findViewById(R.id.vp_content)).setCurrentItem(1);
        history.findViewById(R.id.home_button_analyze).performClick();
        // The tab uses the same scan dialog, and the test passes once that dialog closes.
        scanDialogEnds();
    }

    /** The analyze scan dialog shows and closes when its magnifier's animation ends. */
    private static void scanDialogEnds() {
        // Called right after an Analyze click, so the latest dialog is the scan dialog that click
        // opened.
        final Dialog scan = ShadowDialog.getLatestDialog();
        assertTrue(scan.isShowing());
        // Its height is the one the analyze screen works out: 0.40625 of the screen's height.
        assertEquals((int) (ScreenUtils.getScreenHeight() * 0.40625f), scan.getWindow().getAttributes().height);
        // A drawn view steps the animation at the frame's drawing time, which stays 0 here (no
        // surface), so the test steps it on the clock.
        final Animation turn = scan.findViewById(R.id.magnifying_class).getAnimation();
        // Each poll moves the main looper's clock on by 100 ms and steps the animation at the new
        // time, until the dialog is dismissed or waitFor's 20-second real-time limit runs out.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                // The Transformation passed in is a throwaway. The call only moves the animation
                // forward, and when it ends the dialog is expected to close.
                turn.getTransformation(SystemClock.uptimeMillis(), new Transformation());
                return !scan.isShowing();
            }
        });
    }

    @Test
    public void noPicturesShowsTheStatusViewInsteadOfAnEmptyList() throws Exception {
        // An empty store, so the scan finds no pictures.
        startApp();
        final ImageFolderActivity folders = open(ImageFolderActivity.class, new Intent());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends when loading is no longer shown, whether it was hidden or removed.
                // The screen is then expected to show the status view instead of a list.
                return folders.findViewById(R.id.loading).getVisibility() != android.view.View.VISIBLE;
            }
        });
        assertEquals(android.view.View.VISIBLE, folders.findViewById(R.id.status_view).getVisibility());
    }

}
