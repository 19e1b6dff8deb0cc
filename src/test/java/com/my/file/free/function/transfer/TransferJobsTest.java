package com.my.file.free.function.transfer;

import static com.my.file.free.function.transfer.TransferTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.my.file.free.R;
import com.my.file.free.function.transfer.activity.CreateNetActivity;
import com.my.file.free.function.transfer.activity.DeviceTransferRecordActivity;
import com.my.file.free.function.transfer.activity.FilemanagerActivity;
import com.my.file.free.function.transfer.activity.Floder.FloderActivity;
import com.my.file.free.function.transfer.activity.InviteFriendActivity;
import com.my.file.free.function.transfer.activity.PersonalInformationActivity;
import com.my.file.free.function.transfer.activity.SearchNetActivity;
import com.my.file.free.function.transfer.activity.TransferProgressActivity;
import com.my.file.free.function.transfer.activity.TransferRecordActivity;
import com.my.file.free.function.transfer.bean.FileChild;
import com.my.file.free.function.transfer.bean.TransferCountBean;
import com.my.file.free.function.transfer.bean.TransferGateDataItemBean;
import com.my.file.free.function.transfer.bean.TransferItemBean;
import com.my.file.free.function.transfer.sdk.database.TransferDbHelper;
import com.my.file.free.function.transfer.sdk.entity.BatchTransferFile;
import com.my.file.free.function.transfer.sdk.entity.TransferFile;
import com.my.file.free.function.transfer.sdk.entity.TransferFileManager;
import com.my.file.free.function.transfer.sdk.entity.TransferMsg;
import com.my.file.free.function.transfer.sdk.net.ipmsg.IpMessenger;
import com.my.file.free.function.transfer.sdk.net.ipmsg.TUser;
import com.my.file.free.function.transfer.sdk.net.ipmsg.TcpTransferClient;
import com.my.file.free.function.transfer.sdk.net.ipmsg.TransferManager;
import com.my.file.free.function.transfer.sdk.net.ipmsg.UdpMessage;
import com.my.file.free.function.transfer.widget.NewConnectNetAniView;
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
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.FileUtils;
import unnamed.TransferPrefs;
import unnamed.TransferSession;

/**
 * The transfer jobs from their screens, one instance of the app against a hand-made peer on
 * another loopback address (the two-instance run is TransferLoopbackTest).
 */
@RunWith(RobolectricTestRunner.class)
public class TransferJobsTest {

    /**
     * PEER is the fake peer's loopback address and PEER_MAC its MAC-style id; both are reused in
     * presence packets and history records.
     */
    private static final String PEER = "127.0.0.2";
    private static final String PEER_MAC = "02-00-00-00-00-02";
    private Application app;
    private File storage;

    @Before
    public void setUp() throws Exception {
        resetTransferState();
        app = RuntimeEnvironment.getApplication();
        useAddresses("127.0.0.1", PEER, "02-00-00-00-00-01");
        // Test files go under the app's external files dir "pick".
        storage = app.getExternalFilesDir("pick");
    }

    @After
    public void tearDown() throws Exception {
        resetTransferState();
    }

    @Test
    public void pickingTwoPicturesOfOneFolderAndAFileMakesABatchAndAsksForAPeer() throws Exception {
        File camera = new File(storage, "Camera");
        writeFile(new File(camera, "a.jpg"), 1000, 1);
        writeFile(new File(camera, "b.jpg"), 1200, 2);
        File doc = writeFile(new File(camera, "c.txt"), 300, 3);
        // lastPath is set to an entry inside Camera, and the folder screen must then list Camera's
        // three files, as the wait below requires.
        TransferSelectionManager.lastPath = new File(camera, "x").getAbsolutePath();

        Intent pick = fromTransferTab(R.id.iv_send);
        assertEquals(FilemanagerActivity.class.getName(), pick.getComponent().getClassName());
        FilemanagerActivity grid = Robolectric.buildActivity(FilemanagerActivity.class, pick).setup().get();
        RecyclerView types = grid.findViewById(R.id.rv_type);
        // The category grid must show seven entries; index 6, the last one, opens FloderActivity.
        waitFor("the category grid", 5000, () -> types.getChildCount() == 7);
        types.getChildAt(6).performClick();
        Intent folder = shadowOf(grid).getNextStartedActivity();
        assertEquals(FloderActivity.class.getName(), folder.getComponent().getClassName());
        FloderActivity floder = Robolectric.buildActivity(FloderActivity.class, folder).setup().get();
        RecyclerView list = floder.findViewById(R.id.lv_main_storage_list);
        waitFor("the folder's files", 5000, () -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        // Each of the three rows is selected through its selection icon, not by clicking the row
        // itself.
        for (int i = 0; i < 3; i++) {
            list.getChildAt(i).findViewById(R.id.iv_main_storage_style_list_item_selected).performClick();
        }
        floder.findViewById(R.id.send).performClick();

        Intent next = shadowOf(floder).getNextStartedActivity();
        assertEquals(SearchNetActivity.class.getName(), next.getComponent().getClassName());
        // Three picks become two entries. The two JPEGs of one folder collapse into the entry
        // whose fileType is 17, a BatchTransferFile named after the folder with two sub files. The
        // text file stays a plain entry, found by its path.
        List<TransferFile> files = TransferFileManager.getInstance().getFileList();
        assertEquals(2, files.size());
        BatchTransferFile batch = (BatchTransferFile) files.stream().filter(f -> f.fileType == 17).findFirst().get();
        assertEquals("Camera", batch.name);
        assertEquals(2, batch.subFileLst.size());
        assertTrue(files.stream().anyMatch(f -> f.path.equals(doc.getAbsolutePath())));
    }

    @Test
    public void receivingOpensTheHotspotWaitsAndMovesOnWhenAPeerJoins() throws Exception {
        try (FakePeer peer = new FakePeer(PEER)) {
            Intent receive = fromTransferTab(R.id.iv_receive);
            assertEquals(CreateNetActivity.class.getName(), receive.getComponent().getClassName());
            ActivityController<CreateNetActivity> create = Robolectric.buildActivity(CreateNetActivity.class, receive).setup();
            // Allows up to ten seconds for the hotspot and the messenger to come up with this side
            // as sender; the host must then announce itself to the peer.
            waitFor("the hotspot and the messenger", 10000,
                    () -> IpMessenger.getInstance().isEnabled() && IpMessenger.getInstance().isSender());
            assertNotNull("the host announces itself", peer.receive(1, 3000));

            // The peer joins as a non-sender named Joiner. The host's answer must carry isSender
            // true, and the create screen must finish into TransferProgressActivity with the
            // joiner's nickname and a bound server port.
            peer.send(presence(1, "Joiner", PEER_MAC, false), "127.0.0.1");
            UdpMessage answer = peer.receive(3, 3000);
            assertNotNull(answer);
            assertEquals(true, answer.extras.get("isSender"));
            waitFor("the progress screen", 5000, () -> create.get().isFinishing());
            Intent progress = shadowOf(create.get()).getNextStartedActivity();
            assertEquals(TransferProgressActivity.class.getName(), progress.getComponent().getClassName());
            assertEquals("Joiner", progress.getStringExtra("extra_nickname"));
            assertTrue(TransferManager.getInstance().getServerPort() > 0);
        }
    }

    @Test
    public void aFoundPeerIsTappedAndTheFilesGoOutAndAreRecordedAsSent() throws Exception {
        File doc = writeFile(new File(storage, "song.mp3"), 200000, 4);
        try (FakePeer peer = new FakePeer(PEER)) {
            TransferProgressActivity progress = sendToTappedHost(peer, doc);

            // The host offers its file list to the peer. The test reads the packet number,
            // senderPort and fileList from that packet and plays the receiving side with
            // TcpTransferClient.
            UdpMessage request = peer.receive(5, 5000);
            assertNotNull("the file list goes to the peer", request);
            @SuppressWarnings("unchecked")
            ArrayList<TransferFile> offered = (ArrayList<TransferFile>) request.extras.get("fileList");
            TcpTransferClient client = new TcpTransferClient(request.getPacketNo(), (Integer) request.extras.get("senderPort"),
                    new TUser("Host", 3, "02-00-00-00-00-01", "127.0.0.1", 11), offered);
            TransferPrefs.getPrefs().edit().putString("key_local_address", PEER).commit();
            client.run();
            TransferPrefs.getPrefs().edit().putString("key_local_address", "127.0.0.1").commit();

            // The received copy at the save path for song.mp3 must match the source byte for byte.
            // The history must then hold song.mp3 in the same name, send flag and status form that
            // record() writes, here 1 and 201.
            assertArrayEquals(read(doc), read(new File(FileUtils.getSavePathForFile("song.mp3"))));
            waitFor("the sent record", 5000, () -> records(app.getContentResolver()).contains("song.mp3:1:201"));
            ExpandableListView items = progress.findViewById(R.id.expandable_list_view);
            // Once the transfer has run, the progress screen must show at least two groups.
            assertTrue(items.getExpandableListAdapter().getGroupCount() >= 2);
        }
    }

    @Test
    public void aPeerThatLeavesEndsItsWaitingFilesAsCancelled() throws Exception {
        File doc = writeFile(new File(storage, "left.mp3"), 1000, 5);
        try (FakePeer peer = new FakePeer(PEER)) {
            TransferProgressActivity progress = sendToTappedHost(peer, doc);
            assertNotNull("the file list goes to the peer", peer.receive(5, 5000));
            ExpandableListView items = progress.findViewById(R.id.expandable_list_view);
            TransferItemBean item = null;
            // The loop keeps the TransferCountBean item of the last group that holds one; if no
            // group does, item stays null and the stage check fails.
            for (int i = 0; i < items.getExpandableListAdapter().getGroupCount(); i++) {
                Object data = ((TransferGateDataItemBean) items.getExpandableListAdapter().getGroup(i)).data;
                if (data instanceof TransferCountBean) {
                    item = ((TransferCountBean) data).item;
                }
            }
            // The offered file waits at stage 100. After the peer sends presence code 2 for Host,
            // that same item must reach stage 205 within five seconds.
            assertEquals(100, item.stage);
            peer.send(presence(2, "Host", PEER_MAC, true), "127.0.0.1");
            TransferItemBean waiting = item;
            waitFor("the waiting file to end as cancelled", 5000, () -> waiting.stage == 205);
        }
    }

    @Test
    public void leavingTheSearchBeforeTheRocketFliesOpensNoTransfer() throws Exception {
        try (FakePeer peer = new FakePeer(PEER)) {
            ActivityController<SearchNetActivity> search = tapHost(peer);
            // The search screen is closed right after the tap. 150 steps of 20 ms advance the main
            // looper three seconds frame by frame, so pending animation callbacks run before the
            // check for a started activity.
            search.pause().stop().destroy();
            for (int frame = 0; frame < 150; frame++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            assertNull("the closed screen opens no transfer", shadowOf(search.get()).getNextStartedActivity());
        }
    }

    /** Opens the search screen and taps the host that the peer announces there. */
    private ActivityController<SearchNetActivity> tapHost(FakePeer peer) throws Exception {
        // The search screen must announce itself, and the peer answers as a sender named Host.
        // Once a host head turns visible on the radar it is tapped, and the tap must send one more
        // packet to the peer.
        ActivityController<SearchNetActivity> search = Robolectric.buildActivity(SearchNetActivity.class).setup();
        assertNotNull("the search announces itself", peer.receive(1, 5000));
        peer.send(presence(3, "Host", PEER_MAC, true), "127.0.0.1");
        SearchNetActivity activity = search.get();
        waitFor("the host on the radar", 5000, () -> visibleHead(activity) != null);
        visibleHead(activity).performClick();
        assertNotNull("the tap notifies the host", peer.receive(1, 3000));
        return search;
    }

    /**
     * Picks doc as music, taps the host that the peer announces on the search screen and opens the
     * progress screen.
     */
    private TransferProgressActivity sendToTappedHost(FakePeer peer, File doc) throws Exception {
        TransferFile file = new TransferFile();
        file.path = doc.getAbsolutePath();
        file.name = doc.getName();
        // putFile keys the entry by its absolute path.
        file.fileType = 3;
        TransferFileManager.getInstance().putFile(file.path, file);
        ActivityController<SearchNetActivity> search = tapHost(peer);
        SearchNetActivity activity = search.get();

        // Allows up to ten seconds for the rocket animation to end and the search screen to
        // finish; the next screen must be told to send right away.
        waitFor("the rocket to land", 10000, () -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransferProgressActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("send_files_right_now", false));
        // The finished search screen is destroyed and its NewConnectNetAniView handler is read by
        // reflection. No message 0 may be queued, and after one more second of looper time only
        // one child view, the rocket, is left.
        search.pause().stop().destroy();
        Field stars = NewConnectNetAniView.class.getDeclaredField("handler");
        stars.setAccessible(true);
        assertFalse("the closed screen's rocket spawns no more stars",
                ((Handler) stars.get(activity.findViewById(R.id.receive_connect_view))).hasMessages(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("the fallen stars leave, the rocket stays", 1,
                ((ViewGroup) activity.findViewById(R.id.receive_connect_view)).getChildCount());
        // The progress screen is built from the intent that the search screen started.
        return Robolectric.buildActivity(TransferProgressActivity.class, next).setup().get();
    }

    @Test
    public void historyListsDevicesAndTransfersAndDeletesADevicesRecords() throws Exception {
        // Creates two records for different devices: a sent picture for PEER_MAC and a received
        // report for another id.
        record("holiday.jpg", 1, 201, PEER_MAC, "Friend");
        record("report.pdf", 0, 200, "02-00-00-00-00-03", "Colleague");

        Intent records = fromTransferTab(R.id.iv_history);
        assertEquals(TransferRecordActivity.class.getName(), records.getComponent().getClassName());
        TransferRecordActivity history = Robolectric.buildActivity(TransferRecordActivity.class, records).setup().get();
        waitFor("the history list", 5000, () -> {
            ExpandableListView list = history.findViewById(R.id.expandable_list_view);
            return list != null && list.getExpandableListAdapter() != null
                    && list.getExpandableListAdapter().getGroupCount() >= 2;
        });
        RecyclerView devices = history.findViewById(R.id.recyclerView);
        waitFor("the device list", 5000, () -> devices.getAdapter() != null && devices.getAdapter().getItemCount() >= 2);

        // The device screen is opened directly with PEER_MAC and its friend name. The delete
        // button shows a confirmation DialogFragment whose switch_to_ultra_speed_mode view
        // confirms, after which only the other device's report may remain.
        Intent open = new Intent(app, DeviceTransferRecordActivity.class)
                .putExtra("macAddress", PEER_MAC).putExtra("friendName", "Friend");
        DeviceTransferRecordActivity device = Robolectric.buildActivity(DeviceTransferRecordActivity.class, open).setup().get();
        device.findViewById(R.id.iv_delete).performClick();
        waitFor("the delete confirmation", 5000, () -> device.getSupportFragmentManager().getFragments().size() > 0);
        android.support.v4.app.DialogFragment dialog =
                (android.support.v4.app.DialogFragment) device.getSupportFragmentManager().getFragments().get(0);
        dialog.getDialog().findViewById(R.id.switch_to_ultra_speed_mode).performClick();
        waitFor("the device's records gone", 5000, () -> records(app.getContentResolver()).equals(
                Collections.singletonList("report.pdf:0:200")));
    }

    @Test
    public void theProfileKeepsTheNewNameAndAvatarAndInviteSharesText() throws Exception {
        Intent person = fromTransferTab(R.id.preson);
        assertEquals(PersonalInformationActivity.class.getName(), person.getComponent().getClassName());
        PersonalInformationActivity profile = Robolectric.buildActivity(PersonalInformationActivity.class, person).setup().get();
        ((EditText) profile.findViewById(R.id.edt_name)).setText("Alice");
        GridView heads = profile.findViewById(R.id.head_gridview);
        shadowOf(heads).populateItems();
        // Head 5 is picked after populateItems creates the grid's children. The iv_delete click
        // then leaves the profile, and the name Alice and head index 5 must both be stored.
        heads.getChildAt(5).performClick();
        profile.findViewById(R.id.iv_delete).performClick();
        assertEquals("Alice", TransferSession.getInstance().getUserName());
        assertEquals(5, TransferPrefs.getHeadIndex(app));

        Intent tips = fromTransferTab(R.id.tv_tips);
        assertEquals(InviteFriendActivity.class.getName(), tips.getComponent().getClassName());
        InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class, tips).setup().get();
        // Sharing the link must start a chooser wrapping ACTION_SEND, whose text is the
        // share_eamil_content string.
        invite.findViewById(R.id.layout_link_share).performClick();
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app.getString(R.string.share_eamil_content), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    // ------------------------------------------------------------------ helpers

    private static View visibleHead(SearchNetActivity activity) {
        // Returns the first head view in HostListView.headViews that is VISIBLE, or null while
        // none is; tapHost polls on this.
        com.my.file.free.function.transfer.widget.HostListView hosts = activity.findViewById(R.id.transfer_host_list_view);
        for (UserHeadView head : hosts.headViews) {
            if (head.getVisibility() == View.VISIBLE) {
                return head;
            }
        }
        return null;
    }

    private void record(String name, int isSend, int status, String mac, String friend) {
        TransferFile file = new TransferFile();
        file.name = name;
        file.path = "/sdcard/" + name;
        // Names ending in .jpg get fileType 1 and all others 2; the size is fixed at 1234.
        file.fileType = name.endsWith(".jpg") ? 1 : 2;
        file.size = 1234;
        TransferMsg msg = new TransferMsg();
        // nanoTime gives each record a fresh packet number; friend fills both the sender and
        // receiver names, and mac fills macAddress.
        msg.packetNo = System.nanoTime();
        msg.status = status;
        msg.macAddress = mac;
        msg.senderName = friend;
        msg.receiverName = friend;
        ArrayList<android.content.ContentProviderOperation> ops = new ArrayList<>();
        // isSend 1 builds a sent-file row and any other value a received-file row, both
        // timestamped now and applied as one batch to TransferProvider.
        ops.add(isSend == 1 ? TransferDbHelper.buildSendFileOp(msg, file, System.currentTimeMillis())
                : TransferDbHelper.buildReceiveFileOp(msg, file, System.currentTimeMillis()));
        try {
            app.getContentResolver().applyBatch(com.my.file.free.function.transfer.sdk.database.TransferProvider.AUTHORITY, ops);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
