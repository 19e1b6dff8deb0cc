/*
 * Drives the receiving app in a separate JVM that TransferLoopbackTest launches, taking its
 * settings from the system properties that test sets. It opens the receive screen, signals
 * readiness with a marker file, waits until the sender's files are recorded, then writes a
 * line-based report of save path, MD5s, records and shown avatars for the other JVM to read.
 * Finally it watches the save path for the big file and, once bytes arrive, confirms leaving and
 * halts the JVM with status 7.
 */
package com.my.file.free.function.transfer;

import static com.my.file.free.function.transfer.TransferTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.my.file.free.function.transfer.activity.CreateNetActivity;
import com.my.file.free.function.transfer.activity.TransferProgressActivity;
import com.my.file.free.function.transfer.activity.TransferRecordActivity;
import com.my.file.free.function.transfer.bean.AvatarIconResolver;
import com.my.file.free.function.transfer.sdk.net.ipmsg.IpMessenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.security.MessageDigest;
import java.util.List;

import unnamed.FileUtils;
import unnamed.TransferSession;

/**
 * The second instance of the app for TransferLoopbackTest, run in its own JVM (its name keeps
 * it out of the ordinary test run). It is the host that presses "receive" on 127.0.0.1: it waits
 * for the sender, takes its files, writes what it received, its records and the avatar its progress
 * screen and history show for the sender to ${transfer.peer.work}/received, and then leaves
 * (back, confirm) in the middle of the next file and goes away.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferPeer {

    @Test
    public void hostReceiveAndGoAway() throws Exception {
        // Set by TransferLoopbackTest.startPeer to the temp directory both JVMs share.
        File work = new File(System.getProperty("transfer.peer.work"));
        Application app = RuntimeEnvironment.getApplication();
        resetTransferState();
        useAddresses("127.0.0.1", "127.0.0.2", "02-00-00-00-00-01");
        TransferSession.getInstance().setUserName("Host");
        // Own avatar 2 differs from the sender's 5, so the reported head can only match if the
        // sender's avatar is shown.
        TransferSession.getInstance().setHeadIndex(2);

        // The receive screen is opened with the same intent the transfer tab builds for its
        // receive button.
        ActivityController<CreateNetActivity> create = Robolectric.buildActivity(CreateNetActivity.class,
                fromTransferTab(com.my.file.free.R.id.iv_receive)).setup();
        waitFor("the hotspot", 30000, () -> IpMessenger.getInstance().isEnabled());
        // Written only after IpMessenger is enabled, so the sender never searches before the host
        // is announcing.
        new File(work, "ready").createNewFile();

        // The create screen finishes once the sender has connected; its next started intent opens
        // the progress screen.
        waitFor("the sender", 180000, () -> create.get().isFinishing());
        Intent next = shadowOf(create.get()).getNextStartedActivity();
        TransferProgressActivity progress = Robolectric.buildActivity(TransferProgressActivity.class, next).setup().get();

        String[] expected = System.getProperty("transfer.peer.expect").split(",");
        // Counts the expected names that have a received record; every one must be present, for
        // example 3 of 3 for notes.txt, song.mp3 and Camera.
        waitFor("the files", 180000, () -> {
            List<String> rows = records(app.getContentResolver());
            int done = 0;
            for (String name : expected) {
                if (rows.contains(name + ":0:200")) {
                    done++;
                }
            }
            return done == expected.length;
        });

        StringBuilder report = new StringBuilder();
        report.append("savePath ").append(TransferSession.getInstance().getSavePath()).append('\n');
        for (String name : expected) {
            // Names without a dot, here the Camera batch, are not single files; the pictures are
            // checked one by one below.
            File file = name.contains(".") ? new File(FileUtils.getSavePathForFile(name)) : null;
            if (file != null) {
                report.append("file ").append(name).append(' ').append(md5(file)).append('\n');
            }
        }
        for (String picture : System.getProperty("transfer.peer.pictures").split(",")) {
            // Looks each picture up at the path built for it under the Camera target, the same way
            // the receive side places batch members.
            File file = new File(FileUtils.buildTargetPath("Camera", "/x/" + picture));
            report.append("file ").append(picture).append(' ').append(md5(file)).append('\n');
        }
        for (String row : records(app.getContentResolver())) {
            report.append("record ").append(row).append('\n');
        }
        report.append("head progress ").append(shownHead(progress)).append('\n');
        TransferRecordActivity history = Robolectric.buildActivity(TransferRecordActivity.class).setup().get();
        // Waits until the history list has drawn a header, since shownHead returns -2 before that.
        waitFor("the history", 5000, () -> shownHead(history) != -2);
        report.append("head history ").append(shownHead(history)).append('\n');
        // Writing to a temp file and renaming it means the other JVM can never read a half-written
        // report.
        File tmp = new File(work, "received.tmp");
        FileWriter writer = new FileWriter(tmp);
        writer.write(report.toString());
        writer.close();
        tmp.renameTo(new File(work, "received"));

        File big = new File(FileUtils.getSavePathForFile("big.bin"));
        long end = System.currentTimeMillis() + 180000;
        while (System.currentTimeMillis() < end) {
            // Leaves as soon as any byte of the big file exists, so the sender is still in the
            // middle of it.
            if (big.exists() && big.length() > 0) {
                // Back press raises the "disconnect" dialog; the looper is advanced so the
                // fragment is added before the lookup.
                progress.onBackPressed();
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                        progress.getSupportFragmentManager().findFragmentByTag("disconnect");
                // The dialog's confirm button carries this id.
                dialog.getDialog().findViewById(com.my.file.free.R.id.switch_to_ultra_speed_mode).performClick();
                // the exit goes out 100 ms after the confirmation
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(150));
                // Real time for the exit message to leave the socket before the process stops.
                Thread.sleep(200);
                // halt skips shutdown hooks and JUnit's own exit, so the sender sees an abrupt
                // disconnect and can check status 7.
                Runtime.getRuntime().halt(7);
            }
            // Keeps the main looper running so transfer callbacks posted to it run while the file
            // is polled.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        }
        // Reached only when no big-file bytes appeared within 180 s.
        throw new AssertionError("the big file never came");
    }

    /**
     * The avatar (index into headIds) of the first pack header in the screen's transfer list: -1
     * for a letter badge, -2 while no header is drawn.
     */
    private static int shownHead(Activity screen) {
        ExpandableListView list = screen.findViewById(com.my.file.free.R.id.expandable_list_view);
        // Only the first iv_head inside the list is looked at, which belongs to the first header
        // drawn.
        ImageView head = list.findViewById(com.my.file.free.R.id.iv_head);
        if (head == null) {
            return -2;
        }
        if (head.getVisibility() != View.VISIBLE) {
            return -1;
        }
        // Maps the drawable back to its resource id and searches headIds for it; an id that is not
        // in the table also gives -1.
        int resId = shadowOf(head.getDrawable()).getCreatedFromResId();
        for (int i = 0; i < AvatarIconResolver.headIds.length; i++) {
            if (AvatarIconResolver.headIds[i] == resId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Package-private so TransferLoopbackTest can hash its originals the same way and compare
     * report lines as strings.
     */
    static String md5(File file) throws Exception {
        if (!file.exists()) {
            // An absent file gives "missing" instead of an exception, so the report is still
            // written and the comparison fails.
            return "missing";
        }
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] hash = digest.digest(read(file));
        StringBuilder hex = new StringBuilder();
        // Two lowercase hex digits per byte, 32 characters for the 16-byte MD5.
        for (byte b : hash) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
