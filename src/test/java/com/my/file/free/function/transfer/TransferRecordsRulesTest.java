/*
 * Checks two rules of the transfer records through TransferDbHelper and the content provider, with
 * resetTransferState run before and after each test. The first test writes a send row and then its
 * completion, and expects later messages for the same packet to leave the row as it was. The
 * second writes four sends, completes three of them and expects
 * TransferRecordQuery.loadGroupedByMac to return only the completed ones that carry a MAC. Each
 * insert is followed by waitFor, which runs the main looper while it polls the provider.
 */
package com.my.file.free.function.transfer;

import static com.my.file.free.function.transfer.TransferTestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;

import com.my.file.free.function.transfer.sdk.database.TransferDbHelper;
import com.my.file.free.function.transfer.sdk.entity.TransferFile;
import com.my.file.free.function.transfer.sdk.entity.TransferMsg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.CallbackResult;
import unnamed.ResultCallback;
import unnamed.TransferRecordQuery;

/**
 * The rules of the transfer records: a final status stays final, and the device list groups the
 * finished records by MAC through the selection the query hands to the provider.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferRecordsRulesTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        resetTransferState();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        resetTransferState();
    }

    @Test
    public void aFinishedTransferIsNotReopenedByALateRejectionOrProgress() throws Exception {
        // The row should read "a.txt:1:101", which is filename, is_send and whole_status as
        // records() formats them.
        TransferMsg send = message(101, 5L, "02-00-00-00-00-02", "a.txt");
        TransferDbHelper.insertMsgs(app, new ArrayList<>(Collections.singletonList(send)), null);
        waitFor("the send row", 5000, () -> records(app.getContentResolver()).equals(
                Collections.singletonList("a.txt:1:101")));

        // A completion carries only packet number 5 and status 201. It has no MAC and no files,
        // and the test expects the existing a.txt row to take its status.
        TransferDbHelper.insertMsg(app, message(201, 5L, null), null);
        waitFor("the completion", 5000, () -> records(app.getContentResolver()).equals(
                Collections.singletonList("a.txt:1:201")));

        // Both late messages are for packet 5. Status 103 is sent with a source path and status
        // 206 is sent bare, and both come after 201 has been stored.
        TransferMsg late = message(103, 5L, null);
        late.srcPath = "/sdcard/a.txt";
        late.status = 103;
        TransferDbHelper.insertMsgs(app, new ArrayList<>(Arrays.asList(late, message(206, 5L, null))), null);
        // The row already reads 201, so waitFor would pass at once. The sleep gives the late
        // writes time to land before the check.
        Thread.sleep(300);
        waitFor("the record to settle", 5000, () -> records(app.getContentResolver()).equals(
                Collections.singletonList("a.txt:1:201")));
    }

    @Test
    public void theDeviceListHasOneEntryPerMacOfFinishedTransfers() throws Exception {
        List<TransferMsg> msgs = new ArrayList<>();
        // Packet 1 carries two files, so the four messages make five rows.
        msgs.add(message(101, 1L, "02-00-00-00-00-02", "a.txt", "b.txt"));
        msgs.add(message(101, 2L, "02-00-00-00-00-03", "c.txt"));
        // Packet 3 has an empty MAC and packet 4 is never completed. Both are there to be left out
        // of the device list.
        msgs.add(message(101, 3L, "", "web.txt"));
        msgs.add(message(101, 4L, "02-00-00-00-00-04", "open.txt"));
        TransferDbHelper.insertMsgs(app, msgs, null);
        waitFor("the rows", 5000, () -> records(app.getContentResolver()).size() == 5);
        // Completing packets 1, 2 and 3 gives four rows ending ":201": a.txt, b.txt, c.txt and
        // web.txt.
        for (long packet : new long[]{1L, 2L, 3L}) {
            TransferDbHelper.insertMsg(app, message(201, packet, null), null);
        }
        waitFor("the completions", 5000, () -> records(app.getContentResolver()).stream()
                .filter(r -> r.endsWith(":201")).count() == 4);

        AtomicReference<List<TransferFile>> devices = new AtomicReference<>();
        // The result arrives through a callback, so it is stored in an AtomicReference and polled
        // by waitFor. Any error fails the test.
        new TransferRecordQuery(app).loadGroupedByMac(new ResultCallback<List<TransferFile>>() {
            @Override
            public void onResult(List<TransferFile> result, CallbackResult cr) {
                devices.set(result);
            }

            @Override
            public void onError(String t) {
                fail(t);
            }
        });
        waitFor("the device list", 5000, () -> devices.get() != null);
        List<String> macs = new ArrayList<>();
        for (TransferFile f : devices.get()) {
            macs.add(f.macAddress);
        }
        // The order of the grouped result is not part of the rule, so the MACs are sorted before
        // they are compared.
        Collections.sort(macs);
        // Packet 1's two files count as one entry. Packet 3 is left out for its empty MAC and
        // packet 4 because it never finished.
        assertEquals(Arrays.asList("02-00-00-00-00-02", "02-00-00-00-00-03"), macs);
    }

    /**
     * Sets both wholeStatus and status to the same value. A null MAC with no names gives a message
     * with an empty file list. Each file is 10 bytes under "/sdcard/".
     */
    private static TransferMsg message(int wholeStatus, long packet, String mac, String... names) {
        TransferMsg msg = new TransferMsg();
        msg.wholeStatus = wholeStatus;
        msg.status = wholeStatus;
        msg.packetNo = packet;
        msg.macAddress = mac;
        msg.receiverName = "Friend";
        msg.files = new ArrayList<>();
        for (String name : names) {
            TransferFile file = new TransferFile();
            file.name = name;
            file.path = "/sdcard/" + name;
            file.size = 10;
            msg.files.add(file);
        }
        return msg;
    }
}
