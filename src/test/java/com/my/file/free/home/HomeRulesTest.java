/*
 * Robolectric tests that drive the home features on the emulated external storage: naming a new
 * folder, pasting with its name-clash and folder-into-itself prompts, moving by cut, the storage
 * list's selection bar and sort dialog, the update offer, the GDPR check, the rate prompt, the
 * text preview with its fallback for unknown types, and feedback without a network. Each test
 * starts and ends with HomeTestSupport.freshProcess so that singletons and remembered clicks from
 * one test do not reach the next. The helpers feed the tests: paste fills the FileClipboard
 * singleton and starts a paste, and awaitDialogScreen polls for the prompt screen the paste
 * starts. Results that appear after a call returns are checked with await, which runs the main
 * looper repeatedly until a condition holds.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.function.MediaTestSupport;
import com.my.file.free.function.fileexplorer.FileExplorerDialog;
import com.my.file.free.function.paste.GlobalDialogActivity;
import com.my.file.free.function.privacy.PrivacyAgreement;
import com.my.file.free.function.txtpreview.TxtPreviewActivity;
import com.my.file.free.ui.dialog.CreateFolderDialog;
import com.my.file.free.ui.dialog.UpdateDialog;
import com.my.file.free.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

import unnamed.FileClipboard;
import unnamed.GdprChecker;
import unnamed.GdprManager;
import unnamed.PreferenceCache;
import unnamed.RateManager;

/**
 * The rules and branches the home jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

    /**
     * The emulated external storage directory; every file and folder the tests make sits under it.
     */
    private File root;

    @Before
    public void setUp() throws Exception {
        // Clears cached singletons and the click throttle's history, so a click made in an earlier
        // test is not dropped as a double tap here.
        HomeTestSupport.freshProcess();
        // The GDPR test relies on this US default reporting that no consent is needed before it
        // switches to France.
        Locale.setDefault(Locale.US);
        root = Environment.getExternalStorageDirectory();
    }

    @After
    public void tearDown() throws Exception {
        // Cleared again so that state this class leaves does not reach later tests.
        HomeTestSupport.freshProcess();
    }

    /**
     * Builds a bare host activity, shows the dialog at root, types the name and taps confirm. The
     * listener dismisses the dialog on onCreated, so a dialog that is still showing with text in
     * its error tips means the name was refused.
     */
    private CreateFolderDialog createFolder(String name) {
        CreateFolderDialog dialog = new CreateFolderDialog(Robolectric.buildActivity(android.app.Activity.class).setup().get(),
                root.getAbsolutePath(), new CreateFolderDialog.CreateFolderListener() {
            @Override
            public void onCreated(CreateFolderDialog dialog, boolean isCreated) {
                dialog.dismiss();
            }

            @Override
            public void onCancel(CreateFolderDialog dialog) {
            }
        });
        dialog.show();
        ((EditText) dialog.findViewById(R.id.et_create_folder_input)).setText(name);
        dialog.findViewById(R.id.tv_create_folder_confirm).performClick();
        return dialog;
    }

    /**
     * Read right after the confirm click with no looper run, so the check has already filled this
     * text when the click returns.
     */
    private static String error(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_create_folder_error_tips)).getText().toString();
    }

    @Test
    public void newFolderNameIsCheckedBeforeAnythingIsMade() {
        // The check runs before anything is made: the refused name leaves no file behind, and an
        // empty name gets its own message.
        assertEquals("The name may not contain #,?", error(createFolder("a#b#c?")));
        assertFalse(new File(root, "a#b#c?").exists());
        assertEquals("Please enter a folder name", error(createFolder("")));
        // An existing folder of the same name is refused, while a name with a space is accepted,
        // made and closes the dialog.
        new File(root, "Music").mkdirs();
        assertEquals("A folder with this name already exists", error(createFolder("Music")));
        assertFalse(createFolder("My files").isShowing());
        assertTrue(new File(root, "My files").isDirectory());
    }

    /**
     * Registers StatFs figures of 1000 total, free and available blocks for the destination so the
     * paste has space figures to read. It then puts the files on the clipboard as a copy or a cut
     * and starts the paste there.
     */
    private void paste(boolean copy, File dest, File... files) {
        ShadowStatFs.registerStats(dest, 1000, 1000, 1000);
        ArrayList<File> list = new ArrayList<>();
        Collections.addAll(list, files);
        if (copy) {
            FileClipboard.getInstance().setCopyFiles(list);
        } else {
            FileClipboard.getInstance().setCutFiles(list);
        }
        // The files change after this returns, so callers wait with await or awaitDialogScreen
        // before checking them.
        assertTrue(FileClipboard.getInstance().paste(dest.getAbsolutePath(), 0, null));
    }

    /**
     * Polls the started activities until one appears and requires it to be GlobalDialogActivity;
     * its intent carries the prompt type and extras, and the tests then open it with open.
     */
    private static Intent awaitDialogScreen() throws Exception {
        // A one-element array lets the anonymous Callable hand the intent out.
        final Intent[] started = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(GlobalDialogActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Copying A/note.txt into B, which already holds a note.txt reading "old", has to ask first.
     * Cancel leaves "old" in place; a second paste confirmed with confirm writes "new" and closes
     * the prompt screen.
     */
    @Test
    public void aNameClashAsksAndTheAnswerDecides() throws Exception {
        File src = MediaTestSupport.write(new File(root, "A/note.txt"), "new".getBytes("UTF-8"));
        final File dest = MediaTestSupport.write(new File(root, "B/note.txt"), "old".getBytes("UTF-8"));

        paste(true, dest.getParentFile(), src);
        Intent ask = awaitDialogScreen();
        // Type 1 with the single flag is the prompt for one clashing file; the folder-into-itself
        // case below arrives as type 2.
        assertEquals(1, ask.getIntExtra("dialog_type", 0));
        assertTrue(ask.getBooleanExtra("paste_duplicate_file_is_single", false));
        open(GlobalDialogActivity.class, ask);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_duplicate_file_paste_cancel).performClick();
        // Lets any work posted by the cancel run before the file is checked as untouched.
        run(500);
        assertEquals("old", read(dest));

        paste(true, dest.getParentFile(), src);
        GlobalDialogActivity screen = open(GlobalDialogActivity.class, awaitDialogScreen());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_duplicate_file_paste_confirm).performClick();
        // The overwrite lands later, so the content is polled.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "new".equals(read(dest));
            }
        });
        assertEquals("new", read(dest));
        assertTrue(screen.isFinishing());
    }

    /**
     * Pasting Photos into its own subfolder Photos/2020 asks with type 2 and names the source
     * folder; cancel stops it, so no Photos copy appears inside 2020.
     */
    @Test
    public void aFolderIntoItselfAsksAndCancelStops() throws Exception {
        File folder = new File(root, "Photos");
        File inner = new File(folder, "2020");
        inner.mkdirs();
        paste(true, inner, folder);
        Intent ask = awaitDialogScreen();
        assertEquals(2, ask.getIntExtra("dialog_type", 0));
        assertEquals(folder.getAbsolutePath(), ask.getStringExtra("paste_sub_folder_source_path"));
        open(GlobalDialogActivity.class, ask);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sub_folder_paste_cancel).performClick();
        run(500);
        assertFalse(new File(inner, "Photos").exists());
    }

    /**
     * The source disappears only once the move is done, so that is awaited before the copy at
     * C/move.txt is read.
     */
    @Test
    public void cutMovesTheFile() throws Exception {
        final File src = MediaTestSupport.write(new File(root, "A/move.txt"), "m".getBytes("UTF-8"));
        final File destDir = new File(root, "C");
        destDir.mkdirs();
        paste(false, destDir, src);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !src.exists();
            }
        });
        assertEquals("m", read(new File(destDir, "move.txt")));
    }

    /**
     * A long click on a row of the storage list opens the selection bar with the count "1/n".
     * Select all raises it to "n/n", and cancel hides the bar.
     */
    @Test
    public void selectionBarFollowsTheStorageSelection() {
        new File(root, "One").mkdirs();
        new File(root, "Two").mkdirs();
        new File(root, "Three").mkdirs();
        PrivacyAgreement.setPrivacyAgreed();
        MainActivity home = open(MainActivity.class, new Intent());
        ((ViewPager) home.findViewById(R.id.vp_main_phone_storage)).setCurrentItem(2);
        run(500);
        ListView list = (ListView) home.findViewById(R.id.lv_main_storage_list);
        // Taken from the adapter rather than as 3, since the storage root can hold other folders
        // besides the three made here.
        int shown = list.getAdapter().getCount();
        ((View) withText(list, "Two").getParent().getParent()).performLongClick();
        run(100);
        View bar = home.findViewById(R.id.select_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("1/" + shown + " selected", ((TextView) home.findViewById(R.id.tv_src)).getText().toString());
        home.findViewById(R.id.iv_select).performClick();
        run(100);
        assertEquals(shown + "/" + shown + " selected", ((TextView) home.findViewById(R.id.tv_src)).getText().toString());
        home.findViewById(R.id.cancle_iv).performClick();
        run(100);
        assertEquals(View.GONE, bar.getVisibility());
    }

    /**
     * The list starts in ascending name order with Alpha first; picking name descending in the
     * sort dialog puts Beta first.
     */
    @Test
    public void sortChoiceReordersTheStorageList() {
        new File(root, "Alpha").mkdirs();
        new File(root, "Beta").mkdirs();
        PrivacyAgreement.setPrivacyAgreed();
        MainActivity home = open(MainActivity.class, new Intent());
        ((ViewPager) home.findViewById(R.id.vp_main_phone_storage)).setCurrentItem(2);
        run(500);
        ListView list = (ListView) home.findViewById(R.id.lv_main_storage_list);
        assertEquals("Alpha", ((File) list.getAdapter().getItem(0)).getName());

        home.showSortDialog();
        android.support.v7.widget.RecyclerView grid = (android.support.v7.widget.RecyclerView)
                ShadowDialog.getLatestDialog().findViewById(R.id.recycler);
        // The RecyclerView needs a measure and layout pass before it has view holders to find; the
        // width is fixed at 1000 and the height may be up to 1000.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1000, grid.getMeasuredHeight());
        // Row three holds the descending orders; its first cell is name, descending.
        grid.findViewHolderForAdapterPosition(8).itemView.performClick();
        run(100);
        // The choice is stored on the FileClipboard singleton as FileUtils.NAME_DESC, and the open
        // list is reordered without being reopened.
        assertEquals(FileUtils.NAME_DESC, FileClipboard.getInstance().getComparator());
        assertEquals("Beta", ((File) list.getAdapter().getItem(0)).getName());
    }

    /**
     * Update details stored in the preferences make the home screen show UpdateDialog with the
     * detail text after 1.5 s. Tapping no puts the offer off, so opening home again creates no new
     * dialog.
     */
    @Test
    public void aNewerVersionIsOfferedUntilPutOff() {
        PreferenceCache prefs = PreferenceCache.getInstance(RuntimeEnvironment.getApplication());
        prefs.putInt("update_version_code", 200);
        prefs.putString("update_version_detail", "Faster search");
        PrivacyAgreement.setPrivacyAgreed();
        open(MainActivity.class, new Intent());
        run(1500);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update instanceof UpdateDialog);
        assertNotNull(withText(update.getWindow().getDecorView(), "Faster search"));
        update.findViewById(R.id.dialog_update_layout_no_btn).performClick();

        open(MainActivity.class, new Intent());
        run(1500);
        // An identity check: the latest dialog is still the one from the first opening.
        assertTrue(ShadowDialog.getLatestDialog() == update);
    }

    /**
     * The callback writes into an array and is read right after each call, so checkGdpr answers
     * before it returns. The answer is false under the US default and true under France, and false
     * again after agree, even while the locale is still France.
     */
    @Test
    public void gdprPageOnlyInGdprCountriesUntilAgreed() {
        final boolean[] required = new boolean[1];
        GdprChecker.Callback callback = new GdprChecker.Callback() {
            @Override
            public void onResult(boolean r) {
                required[0] = r;
            }
        };
        GdprManager.getInstance().checkGdpr(callback);
        assertFalse(required[0]);
        Locale.setDefault(Locale.FRANCE);
        GdprManager.getInstance().checkGdpr(callback);
        assertTrue(required[0]);
        GdprManager.getInstance().agree();
        GdprManager.getInstance().checkGdpr(callback);
        assertFalse(required[0]);
    }

    /**
     * Four recorded actions are not enough and the fifth makes the prompt due. Once it has been
     * shown it is not due again, and after the rate entry is clicked, five more actions still do
     * not bring it back.
     */
    @Test
    public void rateIsDueAfterFiveActionsOnceADayUntilRated() {
        RateManager rate = RateManager.getInstance();
        for (int i = 0; i < 4; i++) {
            rate.recordAction(3);
        }
        assertFalse(rate.shouldShowRate());
        rate.recordAction(3);
        assertTrue(rate.shouldShowRate());
        rate.markRateShown();
        rate.showIfNeeded();
        assertFalse(rate.shouldShowRate());
        rate.onRateEntryClicked();
        for (int i = 0; i < 5; i++) {
            rate.recordAction(3);
        }
        assertFalse(rate.shouldShowRate());
    }

    /**
     * The preview shows the content of the file named by the target_doc_path extra. For the
     * unknown .qqq file, checkActivities(true) makes a start with no matching activity fail, and
     * openFile then shows FileExplorerDialog, whose choices include "Music".
     */
    @Test
    public void textOpensInThePreviewAndUnknownTypesAskHowToOpen() throws Exception {
        File text = MediaTestSupport.write(new File(root, "readme.txt"), "Hello".getBytes("UTF-8"));
        TxtPreviewActivity preview = open(TxtPreviewActivity.class, new Intent().putExtra("target_doc_path", text.getAbsolutePath()));
        assertEquals("Hello", ((TextView) preview.findViewById(R.id.tv_txt_preview_content)).getText().toString());

        // No app takes a file of an unknown type: the user picks what to open it as.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        File unknown = MediaTestSupport.write(new File(root, "data.qqq"), new byte[]{1});
        FileUtils.openFile(preview, unknown);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FileExplorerDialog);
        assertNotNull(withText(dialog.getWindow().getDecorView(), "Music"));
    }

    /**
     * With no active network, tapping send shows the check-network toast and starts no activity,
     * even though text has been entered.
     */
    @Test
    public void feedbackWithoutNetworkSendsNothing() {
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        com.my.file.free.function.feedback.FeedbackActivity feedback =
                open(com.my.file.free.function.feedback.FeedbackActivity.class, new Intent());
        ((EditText) feedback.findViewById(R.id.container_setting_feedback)).setText("Hi");
        feedback.findViewById(R.id.iv_common_action_bar_send).performClick();
        assertEquals(feedback.getString(R.string.feedback_check_network), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
