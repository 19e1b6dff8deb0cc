/*
 * Tests the transfer protocol below the screens by wiring its parts together on loopback in one
 * JVM. A UdpSender sends to a UdpReceiver thread, and a ConnectionManager on its own thread serves
 * a TcpTransferClient that runs on the test thread. Two Recorder listeners, one per side, collect
 * the callbacks the assertions check. Because the server side reports asynchronously, each test
 * polls its recorder with a deadline before asserting.
 */
package com.my.file.free.function.transfer;

import static com.my.file.free.function.transfer.TransferTestSupport.*;
import static org.junit.Assert.*;

import com.my.file.free.function.transfer.sdk.entity.BatchTransferFile;
import com.my.file.free.function.transfer.sdk.entity.TransferFile;
import com.my.file.free.function.transfer.sdk.net.ipmsg.ConnectionManager;
import com.my.file.free.function.transfer.sdk.net.ipmsg.TUser;
import com.my.file.free.function.transfer.sdk.net.ipmsg.TcpTransferClient;
import com.my.file.free.function.transfer.sdk.net.ipmsg.TransferListener;
import com.my.file.free.function.transfer.sdk.net.ipmsg.TransferSession;
import com.my.file.free.function.transfer.sdk.net.ipmsg.UdpMessage;
import com.my.file.free.function.transfer.sdk.net.ipmsg.UdpReceiver;
import com.my.file.free.function.transfer.sdk.net.ipmsg.IpMessenger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.FileUtils;

/**
 * The wire rules the transfer rests on: UDP messages split over datagrams and put together
 * again, and the TCP pull of files, folders and picture batches between a ConnectionManager and
 * a TcpTransferClient, with skipped, missing and unsafe entries and a peer that goes away.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferProtocolRulesTest {

    /**
     * Per-test directory under the app's external files dir from which entries are built.
     */
    private File source;
    /**
     * Null until startServer runs; tearDown checks it so tests without a server skip the shutdown.
     */
    private ConnectionManager server;
    private Thread serverThread;
    /**
     * Notifier of the ConnectionManager, the side that serves files.
     */
    private final Recorder sender = new Recorder();
    /**
     * Listener of the client or UdpReceiver, the side that receives.
     */
    private final Recorder receiver = new Recorder();

    @Before
    public void setUp() throws Exception {
        resetTransferState();
        useAddresses("127.0.0.1", "127.0.0.2", "02-00-00-00-00-01");
        source = RuntimeEnvironment.getApplication().getExternalFilesDir("source");
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            // Stops the server loop and waits at most 2 s for its thread, so a stuck server cannot
            // hang the test run.
            server.setRunning(false);
            serverThread.join(2000);
        }
        resetTransferState();
    }

    @Test
    public void aFileListLargerThanOneDatagramArrivesWhole() throws Exception {
        ArrayList<TransferFile> files = new ArrayList<>();
        // Fixed seed, so the same 900 names and sizes are produced on every run.
        java.util.Random random = new java.util.Random(7);
        for (int i = 0; i < 900; i++) {
            TransferFile f = new TransferFile();
            // Two hex longs per name and a third in the path make each entry long enough that 900
            // of them cannot fit in one datagram.
            f.name = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()) + ".bin";
            f.path = "/sdcard/" + Long.toHexString(random.nextLong()) + "/" + f.name;
            f.size = random.nextInt(1 << 20);
            f.fileType = 7;
            files.add(f);
        }
        // The batch wraps copies of the first three plain entries and goes last, at index 900 of
        // 901 entries.
        BatchTransferFile batch = new BatchTransferFile(new ArrayList<>(files.subList(0, 3)), 17);
        batch.name = batch.path = "Camera";
        files.add(batch);

        UdpMessage message = new UdpMessage();
        message.commandNo = 5;
        message.packetNo = 4242L;
        message.senderName = "peer";
        message.macAddress = "02-00-00-00-00-02";
        message.extras.put("fileList", files);
        message.extras.put("senderPort", 5555);

        DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
        Thread loop = new Thread(new UdpReceiver(IpMessenger.getInstance(), socket, receiver));
        loop.start();
        try (FakePeer peer = new FakePeer("127.0.0.2")) {
            new com.my.file.free.function.transfer.sdk.net.ipmsg.UdpSender(message, peer.socket,
                    socket.getLocalAddress(), socket.getLocalPort(), null).run();
            long end = System.currentTimeMillis() + 5000;
            // The receiver thread reports on its own, so the list is polled for up to 5 s.
            while (receiver.lists.isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
        } finally {
            socket.close();
        }
        // Exactly one list means the parts were joined into one message, not delivered once per
        // datagram.
        assertEquals(1, receiver.lists.size());
        UdpMessage got = receiver.messages.get(0);
        List<TransferFile> list = receiver.lists.get(0);
        assertEquals(4242L, got.getPacketNo());
        assertEquals(5555, got.extras.get("senderPort"));
        assertEquals(files.size(), list.size());
        // The last plain entry and the batch are checked because they sit in the final parts of
        // the message.
        assertEquals(files.get(899).path, list.get(899).path);
        assertEquals(files.get(899).size, list.get(899).size);
        assertTrue(list.get(900) instanceof BatchTransferFile);
        assertEquals(3, ((BatchTransferFile) list.get(900)).subFileLst.size());
    }

    @Test
    public void filesFoldersAndBatchesArePulledWholeAndCompleteFilesAreNotSentAgain() throws Exception {
        // 3 MiB plus 17 bytes, so the file does not end on a whole MiB.
        File doc = writeFile(new File(source, "report.pdf"), 3 * 1024 * 1024 + 17, 1);
        File folder = new File(source, "Trip");
        File inner = writeFile(new File(folder, "day1/notes.txt"), 2000, 2);
        // A zero-length file, checked below to arrive as an empty file rather than be dropped.
        File inner2 = writeFile(new File(folder, "plan.txt"), 0, 3);
        File pic1 = writeFile(new File(source, "Camera/a.jpg"), 40000, 4);
        File pic2 = writeFile(new File(source, "Camera/b.jpg"), 50000, 5);
        File done = writeFile(new File(source, "done.txt"), 700, 6);
        // A copy with the same size and seed already sits at the save path.
        File already = writeFile(new File(FileUtils.getSavePathForFile("done.txt")), 700, 6);
        // Moving its time 5 s back lets the assertion below prove the copy was not rewritten.
        long alreadyModified = already.lastModified() - 5000;
        already.setLastModified(alreadyModified);

        File empty = new File(source, "Empty");
        assertTrue(empty.mkdirs());

        // An empty folder leads the list, and the already-saved file comes last.
        List<TransferFile> files = Arrays.asList(entry(empty, -1), entry(doc, 2), entry(folder, -1), batch(pic1, pic2), entry(done, 2));
        pull(77L, files);

        // Completion is reported by the serving side and the start by the receiving side, once
        // each for task 77.
        assertEquals(Collections.singletonList(77L), sender.completed);
        assertEquals(Collections.singletonList(77L), receiver.started);
        assertTrue(receiver.failed.isEmpty());
        assertArrayEquals(read(doc), read(new File(FileUtils.getSavePathForFile("report.pdf"))));
        // Files inside the folder keep their path relative to it, for example day1/notes.txt.
        assertArrayEquals(read(inner), read(new File(FileUtils.buildSubDirPath(folder.getAbsolutePath(), inner.getAbsolutePath()))));
        assertEquals(0, new File(FileUtils.buildSubDirPath(folder.getAbsolutePath(), inner2.getAbsolutePath())).length());
        assertArrayEquals(read(pic2), read(new File(FileUtils.buildTargetPath("Camera", pic2.getAbsolutePath()))));
        assertArrayEquals(read(pic1), read(new File(FileUtils.buildTargetPath("Camera", pic1.getAbsolutePath()))));
        assertEquals(alreadyModified, already.lastModified());
        // The receiver's folder-progress callback reported the document at done equal to total.
        assertTrue(receiver.localPaths.containsKey(doc.getAbsolutePath()));
    }

    @Test
    public void aMissingFileIsSkippedAndAnUnsafeNameIsNeverWritten() throws Exception {
        File missing = new File(source, "gone.txt");
        File real = writeFile(new File(source, "kept.txt"), 100, 8);
        TransferFile unsafe = entry(real, 2);
        // Same real source file, but with a name that climbs out of the save directory.
        unsafe.name = "../../escape.txt";

        pull(78L, Arrays.asList(entry(missing, 2), unsafe, entry(real, 2)));

        assertEquals(Collections.singletonList(78L), sender.completed);
        // Only the absent source is reported as a rejected file.
        assertEquals(Collections.singletonList(missing.getAbsolutePath()), sender.rejectedFiles);
        assertArrayEquals(read(real), read(new File(FileUtils.getSavePathForFile("kept.txt"))));
        // The category directory's parent is the save path, and escape.txt must not appear in the
        // directory above it.
        File savePath = new File(FileUtils.getCategoryDir(7)).getParentFile();
        assertFalse(new File(savePath.getParentFile(), "escape.txt").exists());
    }

    @Test
    public void aSenderThatIsGoneFailsTheReceive() throws Exception {
        // Binding and closing at once gives a port that nothing listens on.
        ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int port = closed.getLocalPort();
        closed.close();
        TcpTransferClient client = new TcpTransferClient(90L, port, user("127.0.0.1"),
                new ArrayList<>(Collections.singletonList(entry(writeFile(new File(source, "x.txt"), 10, 9), 2))));
        client.setListener(receiver);
        // Runs on the test thread, so the failure is recorded before the asserts with no polling.
        client.run();
        assertEquals(Collections.singletonList(90L), receiver.failed);
        assertTrue(receiver.started.isEmpty());
    }

    @Test
    public void aReceiverThatGoesAwayMidFileIsReportedAsRejected() throws Exception {
        // 8 MiB, so the file is still being sent when the socket is reset.
        File big = writeFile(new File(source, "big.bin"), 8 * 1024 * 1024, 10);
        startServer();
        server.addSession(new TransferSession(91L, user("127.0.0.1"), Collections.singletonList(entry(big, 2))), 1);
        Socket socket = new Socket();
        socket.bind(new InetSocketAddress("127.0.0.1", 0));
        socket.connect(new InetSocketAddress("127.0.0.1", server.getPort()));
        String request = "{\"version\":9,\"pro_version\":11,\"commandNo\":6,\"filePath\":" + org.json.JSONObject.quote(big.getAbsolutePath()) + ",\"isFileExists\":false}";
        byte[] body = request.getBytes("UTF-8");
        ByteBuffer frame = ByteBuffer.allocate(32 + body.length);
        // 32-byte header: a short, a byte, the body length as an int and 25 zero bytes (2 + 1 + 4
        // + 25), followed by the JSON body.
        frame.putShort((short) 1).put((byte) 1).putInt(body.length).put(new byte[25]).put(body);
        OutputStream out = socket.getOutputStream();
        out.write(frame.array());
        out.flush();
        // Waits for the first bytes of the reply, so the server is mid-file when the socket
        // closes.
        socket.getInputStream().read(new byte[64]);
        // A zero linger makes close reset the connection at once instead of ending it gracefully.
        socket.setSoLinger(true, 0);
        socket.close();
        long end = System.currentTimeMillis() + 10000;
        while (sender.rejected.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The serving side must report the task as rejected, and must not also report it as
        // completed.
        assertEquals(Collections.singletonList(91L), sender.rejected);
        assertTrue(sender.completed.isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    private void startServer() {
        // The server gets its own thread because its loop blocks; the sender recorder hears its
        // callbacks.
        server = new ConnectionManager();
        server.setNotifier(sender);
        serverThread = new Thread(server);
        serverThread.start();
    }

    private void pull(long taskId, List<TransferFile> files) throws Exception {
        startServer();
        // The session is registered with its entry count before the client connects, so the server
        // knows the task the client asks for.
        server.addSession(new TransferSession(taskId, user("127.0.0.1"), files), files.size());
        TcpTransferClient client = new TcpTransferClient(taskId, server.getPort(), user("127.0.0.1"), new ArrayList<>(files));
        client.setListener(receiver);
        // The client runs on the test thread, but the server's completion arrives on its own
        // thread and is polled for up to 5 s.
        client.run();
        long end = System.currentTimeMillis() + 5000;
        while (sender.completed.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    private static TUser user(String ip) {
        // All fields are fixed except the IP, which must match the address the server expects for
        // the session.
        return new TUser("peer", 1, "02-00-00-00-00-09", ip, 11);
    }

    private static TransferFile entry(File file, int type) {
        TransferFile f = new TransferFile();
        f.path = file.getAbsolutePath();
        f.name = file.getName();
        // A directory's size is its total content size, so folder entries carry the bytes they
        // will transfer.
        f.size = file.isDirectory() ? FileUtils.getTotalSize(file) : file.length();
        f.fileType = type;
        return f;
    }

    private static BatchTransferFile batch(File... pictures) {
        List<TransferFile> subs = new ArrayList<>();
        for (File p : pictures) {
            subs.add(entry(p, 1));
        }
        BatchTransferFile batch = new BatchTransferFile(subs, 17);
        // The batch is named after the first picture's folder, for example "Camera" for
        // Camera/a.jpg.
        batch.path = batch.name = pictures[0].getParentFile().getName();
        return batch;
    }

    /** Records what the transfer reports. */
    static class Recorder implements TransferListener {
        final List<Long> completed = new CopyOnWriteArrayList<>();
        final List<Long> started = new CopyOnWriteArrayList<>();
        final List<Long> failed = new CopyOnWriteArrayList<>();
        final List<Long> rejected = new CopyOnWriteArrayList<>();
        final List<String> rejectedFiles = new CopyOnWriteArrayList<>();
        final List<UdpMessage> messages = new CopyOnWriteArrayList<>();
        final List<ArrayList<TransferFile>> lists = new CopyOnWriteArrayList<>();
        final Map<String, String> localPaths = new java.util.concurrent.ConcurrentHashMap<>();

        public void onFileDetected(long id, String a, String b, long c) { }
        public void onProgressMapReceived(Map<Long, String> m) { }
        public void onFileListReceived(UdpMessage message, ArrayList<TransferFile> files) {
            messages.add(message);
            lists.add(files);
        }
        public void onFailed(long id) { failed.add(id); }
        public void onAccepted(long id) { }
        public void onRejected(long id) { rejected.add(id); }
        public void onFileRejected(long id, String path) { rejectedFiles.add(path); }
        public void onFolderProgress(long id, String path, String local, long done, long total) {
            // Only a finished item is kept, mapping its source path to the local path it was saved
            // at.
            if (done == total) {
                localPaths.put(path, local);
            }
        }
        public void onFileProgress(long id, String path, long done, long total) { }
        public void onStarted(long id) { started.add(id); }
        public void onPaused(long id) { }
        public void onCompleted(long id) { completed.add(id); }
        public void onFileCanceled(long id, String reason) { }
        public void onAborted(long id) { }
        public void onReceiveDone(long id) { }
        public void onReceiveFinish(long id) { }
    }
}
