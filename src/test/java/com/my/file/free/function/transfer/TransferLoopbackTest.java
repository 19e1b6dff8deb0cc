/*
 * Runs the sender half of an end-to-end transfer in this JVM while a second JVM runs TransferPeer
 * as the receiver, and the two coordinate only through marker files in a shared temp directory.
 * Data flows from files written under the app's "send" directory into the selection manager,
 * through the query, search and progress screens, and over the network. Success is judged on both
 * sides: here by the content-provider records and the progress list, and on the peer by the MD5
 * report it writes. A second, 1 GiB file is then sent straight through TransferManager so the peer
 * can leave while that file is still arriving.
 */
package com.my.file.free.function.transfer;

import static com.my.file.free.function.transfer.TransferTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.function.transfer.activity.QuerySelectActivity;
import com.my.file.free.function.transfer.activity.SearchNetActivity;
import com.my.file.free.function.transfer.activity.TransferProgressActivity;
import com.my.file.free.function.transfer.bean.FileChild;
import com.my.file.free.function.transfer.sdk.entity.TransferFile;
import com.my.file.free.function.transfer.sdk.net.ipmsg.IpMessenger;
import com.my.file.free.function.transfer.sdk.net.ipmsg.TransferManager;
import com.my.file.free.function.transfer.widget.HostListView;
import com.my.file.free.function.transfer.widget.UserHeadView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Two instances of the app on one machine: this one (127.0.0.2) picks two files and three
 * pictures of one folder and sends them; TransferPeer, another JVM on 127.0.0.1, hosts the
 * transfer as the receiver. This side looks at the radar once and backs out before it sends. Both
 * record the transfer, and the peer shows this side's avatar; then the peer leaves in the middle
 * of a big file: the progress screen here shows it left, once, and the transfer fails as rejected.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferLoopbackTest {

    /**
     * Robolectric application whose content resolver is read for transfer records and whose
     * external files dir holds the files to send.
     */
    private Application app;
    /**
     * Handle on the TransferPeer JVM; stays null until startPeer runs, which is why tearDown
     * checks it before killing the process.
     */
    private Process peer;
    /**
     * Fresh temp directory shared with the peer: it receives "ready", "received" and "peer.log"
     * from the other JVM.
     */
    private File work;

    @Before
    public void setUp() throws Exception {
        // Clears shared singletons before the addresses are set, so state left by an earlier test
        // cannot leak into this one.
        resetTransferState();
        app = RuntimeEnvironment.getApplication();
        // Mirrors the peer's call with the two addresses swapped, so each side sees the other as
        // its remote end.
        useAddresses("127.0.0.2", "127.0.0.1", "02-00-00-00-00-02");
        work = Files.createTempDirectory("transfer-peer").toFile();
    }

    @After
    public void tearDown() throws Exception {
        // Kills the peer even when the test failed early, so no orphaned JVM keeps the loopback
        // ports.
        if (peer != null) {
            peer.destroyForcibly();
        }
        resetTransferState();
    }

    @Test
    public void twoAppsExchangeFilesAndABatchAndAPeerThatLeavesIsShownAndFailsTheTransfer() throws Exception {
        unnamed.TransferSession.getInstance().setUserName("Alice");
        // Avatar index 5 is what the peer must later report as "head progress 5" and "head history
        // 5".
        unnamed.TransferSession.getInstance().setHeadIndex(5);
        File dir = app.getExternalFilesDir("send");
        File notes = writeFile(new File(dir, "notes.txt"), 150000, 11);
        File song = writeFile(new File(dir, "song.mp3"), 1500000, 12);
        List<File> pictures = new ArrayList<>();
        for (String name : new String[]{"p1.jpg", "p2.jpg", "p3.jpg"}) {
            // Sizes and seeds grow with the list size, so p1 is 80000 bytes with seed 20, p2 80001
            // with 21 and p3 80002 with 22, giving three distinct MD5s.
            pictures.add(writeFile(new File(dir, "Camera/" + name), 80000 + pictures.size(), 20 + pictures.size()));
        }
        // The first list is the names whose records the peer waits for; the folder "Camera" stands
        // for the picture batch, whose members are named in the second list.
        startPeer("notes.txt,song.mp3,Camera", "p1.jpg,p2.jpg,p3.jpg");
        // Long limit because the peer has to start a JVM and Robolectric before it opens its
        // hotspot and writes the marker.
        waitFor("the peer to open its hotspot", 180000, () -> new File(work, "ready").exists());

        List<FileChild> selection = new ArrayList<>();
        selection.add(child(notes, 2));
        selection.add(child(song, 3));
        for (File p : pictures) {
            selection.add(child(p, 1));
        }
        // Children must be stored before loadChildrenList, since the query screen built next reads
        // the loaded list.
        TransferSelectionManager.getInstance().putChildren("send", selection, null);
        TransferSelectionManager.getInstance().loadChildrenList();
        QuerySelectActivity query = Robolectric.buildActivity(QuerySelectActivity.class).setup().get();
        query.findViewById(R.id.send).performClick();
        // Robolectric only records the started intent, so the search screen is built from it by
        // hand.
        Intent search = shadowOf(query).getNextStartedActivity();
        assertEquals(SearchNetActivity.class.getName(), search.getComponent().getClassName());

        // The first visit is driven through its whole lifecycle to destruction, so the second
        // visit starts from a screen that has been fully torn down.
        ActivityController<SearchNetActivity> firstVisit = Robolectric.buildActivity(SearchNetActivity.class, search).setup();
        firstVisit.get().onBackPressed();
        firstVisit.pause().stop().destroy();
        // long enough for one of the host's announcements (every 5 s) to be answered from outside the search
        Thread.sleep(6000);
        // Runs main-looper work queued while the thread slept, before the second click uses it.
        shadowOf(Looper.getMainLooper()).idle();
        query.findViewById(R.id.send).performClick();
        search = shadowOf(query).getNextStartedActivity();

        SearchNetActivity searchNet = Robolectric.buildActivity(SearchNetActivity.class, search).setup().get();
        // Polls the radar until the peer's head becomes visible; visibleHead returns null until
        // then.
        waitFor("the host on the radar", 30000, () -> visibleHead(searchNet) != null);
        visibleHead(searchNet).performClick();
        // The search screen finishing is the sign that the connection was made; its next started
        // intent opens the progress screen.
        waitFor("the rocket to land", 10000, searchNet::isFinishing);
        Intent progressIntent = shadowOf(searchNet).getNextStartedActivity();
        ActivityController<TransferProgressActivity> screen = Robolectric.buildActivity(TransferProgressActivity.class, progressIntent).setup();
        TransferProgressActivity progress = screen.get();

        // The Camera batch is recorded once under its folder name rather than once per picture.
        waitFor("the sent records", 60000, () -> records(app.getContentResolver()).containsAll(
                java.util.Arrays.asList("notes.txt:1:201", "song.mp3:1:201", "Camera:1:201")));
        // The peer writes this file by renaming a completed temp file, so once it exists it can be
        // read whole.
        waitFor("the peer's report", 60000, () -> new File(work, "received").exists());
        List<String> report = Files.readAllLines(new File(work, "received").toPath());
        assertTrue(report.contains("file notes.txt " + TransferPeer.md5(notes)));
        assertTrue(report.contains("file song.mp3 " + TransferPeer.md5(song)));
        for (File p : pictures) {
            assertTrue(report.contains("file " + p.getName() + " " + TransferPeer.md5(p)));
        }
        assertTrue(report.containsAll(java.util.Arrays.asList(
                "record notes.txt:0:200", "record song.mp3:0:200", "record Camera:0:200")));
        // The peer's first report line holds its own save path, which must differ from this JVM's.
        assertNotEquals(report.get(0), "savePath " + unnamed.TransferSession.getInstance().getSavePath());
        assertTrue(report.containsAll(java.util.Arrays.asList("head progress 5", "head history 5")));

        File big = new File(dir, "big.bin");
        RandomAccessFile sparse = new RandomAccessFile(big, "rw");
        // setLength gives the file 1 GiB of length without writing any bytes, so the peer sees it
        // arrive and leaves long before it could finish.
        sparse.setLength(1024L * 1024 * 1024);
        sparse.close();
        TransferFile file = new TransferFile();
        file.path = big.getAbsolutePath();
        file.name = big.getName();
        file.size = big.length();
        file.fileType = 7;
        // Sends to every user in IpMessenger's list directly, without the screens, to the one peer
        // still connected.
        TransferManager.getInstance().sendFilesToUsers(app, IpMessenger.getInstance().getUserList(),
                Collections.singletonList(file));
        assertTrue("the peer goes away", peer.waitFor(120, TimeUnit.SECONDS));
        // 7 is the status TransferPeer passes to halt after confirming it is leaving.
        assertEquals(7, peer.exitValue());
        waitFor("the failed record", 30000, () -> records(app.getContentResolver()).contains("big.bin:1:206"));
        TextView friends = progress.findViewById(R.id.tv_friends_count);
        waitFor("the friend count", 5000, () -> "1".equals(friends.getText().toString()));
        // Gives the screen time to queue the status-change intents it starts, then runs the main
        // looper so they are recorded.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric does not deliver the intents the screen starts, so each online-status intent
        // is fed back to it through newIntent.
        for (Intent status; (status = shadowOf(progress).getNextStartedActivity()) != null; ) {
            if ("com.my.file.transfer.useronlinestatuschanged".equals(status.getAction())) {
                screen.newIntent(status);
            }
        }
        ExpandableListView list = progress.findViewById(R.id.expandable_list_view);
        ExpandableListAdapter rows = list.getExpandableListAdapter();
        List<String> left = new ArrayList<>();
        // Group views are built from the adapter so that rows not attached to the window still get
        // checked.
        for (int i = 0; i < rows.getGroupCount(); i++) {
            TextView line = rows.getGroupView(i, false, null, list).findViewById(R.id.tv_user_online_or_offline);
            if (line != null && line.getText().toString().endsWith(" left")) {
                left.add(line.getText().toString());
            }
        }
        // Exactly one row must say the peer left, named with the peer's user name.
        assertEquals(Collections.singletonList("Host left"), left);
    }

    private void startPeer(String expect, String pictures) throws Exception {
        // Uses the same Java runtime and class path as this test, so the peer runs identical code.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder builder = new ProcessBuilder(java, "-Xmx1g",
                "-Drobolectric.usePreinstrumentedJars=false",
                "-Dtransfer.peer.work=" + work.getAbsolutePath(),
                "-Dtransfer.peer.expect=" + expect,
                "-Dtransfer.peer.pictures=" + pictures,
                "-cp", System.getProperty("java.class.path"),
                "org.junit.runner.JUnitCore", TransferPeer.class.getName());
        // The peer's stdout and stderr both end up in peer.log in the shared directory.
        builder.redirectErrorStream(true);
        builder.redirectOutput(new File(work, "peer.log"));
        peer = builder.start();
    }

    /**
     * Builds a selection entry from a real file; the type argument is stored unchanged.
     */
    private static FileChild child(File file, int type) {
        FileChild child = new FileChild();
        child.fullPath = file.getAbsolutePath();
        child.fileName = file.getName();
        child.fileSize = file.length();
        child.fileType = type;
        return child;
    }

    /**
     * Returns the first visible head on the radar, or null while none is visible, which makes it
     * usable as a polling condition.
     */
    private static View visibleHead(SearchNetActivity activity) {
        HostListView hosts = activity.findViewById(R.id.transfer_host_list_view);
        for (UserHeadView head : hosts.headViews) {
            if (head.getVisibility() == View.VISIBLE) {
                return head;
            }
        }
        return null;
    }
}
