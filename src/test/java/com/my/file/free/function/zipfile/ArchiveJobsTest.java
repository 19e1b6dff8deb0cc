/*
 * Robolectric tests that drive the archive screens against archives built before each test: an
 * unprotected zip and a password-protected zip of the same small folder, plus a one-entry rar, all
 * handed to startApp. The tests cover listing and tapping an archive, transfer selection across a
 * reopened list, browsing one level at a time in the preview, extracting beside the archive and
 * the wrong-password message. The TransferSelectionManager and NotificationController singletons
 * outlive a single activity, so the selection test clears its state before and after it runs.
 */
package com.my.file.free.function.zipfile;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.transfer.TransferSelectionManager;
import com.my.file.free.function.zipfile.dialog.ExtractSnackBar;
import com.my.file.free.function.zipfile.dialog.ZipFileDetailDialog;
import com.my.file.free.globaldata.bean.ZipGroupBean;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.my.file.free.function.MediaTestSupport.rar;
import static com.my.file.free.function.MediaTestSupport.root;
import static com.my.file.free.function.MediaTestSupport.startApp;
import static com.my.file.free.function.MediaTestSupport.waitFor;
import static com.my.file.free.function.MediaTestSupport.write;
import static com.my.file.free.function.MediaTestSupport.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The archive jobs from the app's start on archives the test made: the list, browsing one,
 * and extracting it.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchiveJobsTest {
    /**
     * Set again by setUp before each test, so every test starts from freshly written archives.
     */
    private File zip;
    private File locked;
    private File rarFile;

    @Before
    public void setUp() throws Exception {
        // The source tree has one file at its top and one folder holding one file; the preview
        // test relies on this, expecting two rows at the root of photos.zip and one row inside
        // pics.
        File src = new File(root(), "work/src");
        write(new File(src, "readme.txt"), "hello".getBytes());
        write(new File(src, "pics/a.txt"), "a".getBytes());
        // A null password gives the plain archive, while locked.zip below is written with "pw" so
        // that a wrong password can fail.
        zip = zip(new File(root(), "Download/photos.zip"), src, null);
        locked = zip(new File(root(), "Download/locked.zip"), src, "pw");
        rarFile = rar(new File(root(), "Download/pack.rar"), new String[]{"top.txt"}, new String[]{"tea"});
        // The three archives handed to startApp are the three rows the list test counts.
        startApp(zip, locked, rarFile);
    }

    @Test
    public void archiveListShowsTheArchivesAndATapOpensTheDetailDialog() {
        final ZipFileActivity activity = Robolectric.buildActivity(ZipFileActivity.class).setup().get();
        final ExpandableListView list = activity.findViewById(R.id.zip_expand_lv);
        // The adapter may not be set yet when setup returns, so the test waits for it before
        // reading counts.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getExpandableListAdapter() != null;
            }
        });
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        int archives = 0;
        // Rows are grouped, so the children of every group are summed; 3 is the total however the
        // archives are split across groups.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            archives += adapter.getChildrenCount(g);
        }
        assertEquals(3, archives);
        // Builds the view of the first child row of the first group and clicks it, which should
        // open the detail dialog.
        View row = adapter.getChildView(0, 0, false, null, list);
        row.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ZipFileDetailDialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aGroupWhoseArchivesAreAllPickedForATransferShowsAsAllPickedWhenTheListOpensAgain() {
        // The selection manager is a singleton, so picks left by an earlier test would change the
        // group states checked below.
        TransferSelectionManager.getInstance().clearAll();
        ExpandableListView list = openForTransfer();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        int last = adapter.getGroupCount() - 1;
        // At least two groups are needed so that group 0, left untouched, differs from the fully
        // picked last group.
        assertTrue(last > 0);
        // Clicks the checkbox of every child in the last group, so that whole group is picked.
        for (int c = 0; c < adapter.getChildrenCount(last); c++) {
            adapter.getChildView(last, c, false, null, list).findViewById(R.id.icb_child_check).performClick();
        }
        // A second, new activity must rebuild the group states from the shared selection: 1 is
        // expected for the untouched first group and 3 for the last one.
        ExpandableListAdapter again = openForTransfer().getExpandableListAdapter();
        assertEquals(1, ((ZipGroupBean) again.getGroup(0)).selectState);
        assertEquals(3, ((ZipGroupBean) again.getGroup(last)).selectState);
        // Clears the picks again so later tests start with an empty selection.
        TransferSelectionManager.getInstance().clearAll();
    }

    /**
     * Opens the archive list in transfer mode through the "from_transfer" extra and returns it
     * once its adapter is set.
     */
    private ExpandableListView openForTransfer() {
        Intent pick = new Intent(TheApplication.getAppContext(), ZipFileActivity.class).putExtra("from_transfer", true);
        final ExpandableListView list = Robolectric.buildActivity(ZipFileActivity.class, pick).setup().get()
                .findViewById(R.id.zip_expand_lv);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getExpandableListAdapter() != null;
            }
        });
        return list;
    }

    @Test
    public void previewListsOneLevelOpensAFolderAndGoesBack() {
        // start only records the intent; Robolectric does not launch it, so the test takes the
        // started intent and builds the activity from it.
        ZipFilePreviewActivity.start(TheApplication.getAppContext(), zip.getPath(), null);
        Intent started = shadowOf(TheApplication.getInstance()).getNextStartedActivity();
        final ZipFilePreviewActivity activity = Robolectric.buildActivity(ZipFilePreviewActivity.class, started).setup().get();
        final ListView list = activity.findViewById(R.id.zip_preview_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        // The order of the two root entries is not assumed; the index of the folder is taken from
        // the first item.
        int folder = ((unnamed.ZipPreviewFileBean) list.getAdapter().getItem(0)).isDirectory() ? 0 : 1;
        // With no row view, the folder's index is passed as both position and id.
        list.performItemClick(null, folder, folder);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        assertEquals("a.txt", ((unnamed.ZipPreviewFileBean) list.getAdapter().getItem(0)).getFileName());
        // The first back returns from pics to the two-row root; the second back, at the root,
        // finishes the activity.
        activity.onBackPressed();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void extractWritesTheFilesBesideTheArchiveAndAnnouncesTheFolder() throws Exception {
        // The test relies on saving a null password for photos.zip to start its extraction.
        NotificationController.getInstance().savePassword(zip.getPath(), null);
        // Output is expected in a folder named after the archive without its extension, beside it:
        // Download/photos.
        final File out = new File(zip.getParentFile(), "photos");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the notification is gone and the deepest entry exists, so extraction
                // has finished.
                return !NotificationController.getInstance().isShowing() && new File(out, "pics/a.txt").exists();
            }
        });
        assertEquals("hello", new String(Files.readAllBytes(new File(out, "readme.txt").toPath())));
        // The finished extraction starts ExtractSnackBar with the output folder in
        // "destination_directory".
        Intent snack = shadowOf(TheApplication.getInstance()).getNextStartedActivity();
        assertEquals(ExtractSnackBar.class.getName(), snack.getComponent().getClassName());
        assertEquals(out.getPath(), snack.getStringExtra("destination_directory"));
        ExtractSnackBar bar = Robolectric.buildActivity(ExtractSnackBar.class, snack).setup().get();
        TextView path = bar.getWindow().getDecorView().findViewById(R.id.extract_noti_finish_dest_path);
        assertEquals(out.getPath(), path.getText().toString());
    }

    @Test
    public void wrongPasswordGivesTheCodesMessage() {
        // locked.zip was written with "pw", so "nope" must fail.
        NotificationController.getInstance().savePassword(locked.getPath(), "nope");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        // The expected text is the unable_to_extract string formatted with the archive's file
        // name.
        String expected = TheApplication.getAppContext().getString(R.string.unable_to_extract, "locked.zip");
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
        assertNotNull(locked);
    }
}
