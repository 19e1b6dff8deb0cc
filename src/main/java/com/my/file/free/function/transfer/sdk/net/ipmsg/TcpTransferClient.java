/*
 * Pulls the files of one receive task over a single TCP connection, taking each list entry in turn
 * by type. Requests go out as UTF-8 text. readReply waits until onMessage has decoded a header.
 * readInto opens a file and lets onCommand stream data frames into it until the expected byte
 * count has arrived. received, progressBase and progressTotal are shared by these steps so that
 * progress covers a whole folder or batch. A static counter of running clients lets isTransferring
 * answer for every instance at once.
 */
package com.my.file.free.function.transfer.sdk.net.ipmsg;

import android.text.TextUtils;

import com.my.file.free.function.transfer.LogUtil;
import com.my.file.free.function.transfer.sdk.entity.BatchTransferFile;
import com.my.file.free.function.transfer.sdk.entity.TransferFile;
import com.my.file.free.globaldata.bean.BaseDataBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.FileUtils;
import unnamed.TransferPrefs;

/**
 * The receiving side of a task: connects to the sender's ConnectionManager port and pulls each
 * entry of the file list (6 a file, 7 + 524 a folder, 522 a batch of pictures) into the save
 * folder, reporting progress to the listener. When all entries are in it reports onStarted (the
 * receive is done) and starts the next queued client.
 */
public class TcpTransferClient extends IpMsgConnection implements Runnable {

    /**
     * Counts clients that are inside run, across all instances; run increments it on entry and
     * decrements it in finally, so a failed connect still lowers it.
     */
    private static final AtomicInteger activeCount = new AtomicInteger();

    public boolean supportsSdcard = false;
    public String[] sdcardPaths;

    private final long taskId;
    private final int senderPort;
    private final TUser user;
    private final ArrayList<TransferFile> files;
    private SocketChannel channel;

    /**
     * Last header decoded by onMessage; readReply clears it before waiting, so a header from an
     * earlier step is never returned twice.
     */
    private UdpMessage2 reply;
    /**
     * Open only inside readInto; onCommand throws when a data frame arrives while this is null.
     */
    private OutputStream output;
    /**
     * Bytes written by onCommand since the last startProgress; readInto measures against its own
     * starting value, so one counter serves every file of a folder or batch.
     */
    private long received;
    private long progressTotal;
    /**
     * Sizes of entries that were not downloaded, added to received so progress can still reach the
     * total when files are skipped.
     */
    private long progressBase;
    private String progressPath;
    /**
     * Time of the last progress callback, used to space reports at least 300 ms apart.
     */
    private long lastReport;

    public TcpTransferClient(long taskId, int senderPort, TUser user, ArrayList<TransferFile> files) {
        this.taskId = taskId;
        this.senderPort = senderPort;
        this.user = user;
        this.files = files;
    }

    public void setListener(TransferListener listener) {
        this.listener = listener;
    }

    public static boolean isTransferring() {
        return activeCount.get() > 0;
    }

    public void startTransfer() {
        TaskRunner.execute(this);
    }

    @Override
    public void run() {
        activeCount.incrementAndGet();
        try {
            channel = SocketChannel.open();
            String localAddress = TransferPrefs.getLocalAddress();
            if (!TextUtils.isEmpty(localAddress)) {
                // Port 0 lets the system pick a free port while the configured address fixes which
                // local interface is used.
                channel.socket().bind(new InetSocketAddress(localAddress, 0));
            }
            // Waits up to 30 000 ms for the sender to accept.
            channel.socket().connect(new InetSocketAddress(user.getIp(), senderPort), 30000);
            // Entries are handled strictly in list order on the same channel: each request is
            // followed by reading its reply and data before the next request is sent.
            for (TransferFile file : files) {
                if (file.fileType == 17) {
                    receiveBatch((BatchTransferFile) file);
                } else if (file.fileType == BaseDataBean.FLAG_FLODER) {
                    receiveFolder(file);
                } else {
                    receiveFile(file);
                }
            }
            if (listener != null) {
                listener.onStarted(taskId);
            }
        } catch (Exception e) {
            LogUtil.info(tag, "receive failed: " + e);
            if (listener != null) {
                listener.onFailed(taskId);
            }
        } finally {
            closeOutput();
            try {
                if (channel != null) {
                    channel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            activeCount.decrementAndGet();
            // Runs on success and on failure alike, so the next queued client is started either
            // way.
            TransferManager.getInstance().dequeueClient();
        }
    }

    private void receiveFile(TransferFile file) throws Exception {
        String target = FileUtils.getSavePathForFile(file.name);
        // A name that would land outside the save folder is asked for as already there, so no
        // data comes for it.
        boolean exists = target == null || FileUtils.isFileComplete(file);
        // The exists flag is sent with the request, and the reply header gives the status and the
        // size to expect.
        request(6, file.path, exists, null);
        UdpMessage2 header = readReply();
        // A non-zero status means the sender gives no data for this file, so nothing more is read
        // and no progress is reported for it.
        if (header.fileStatus != 0 || target == null) {
            return;
        }
        startProgress(file.path, header.fileSize);
        // When the file is already there, no data is read, but finishProgress still reports it as
        // complete.
        if (!exists) {
            readInto(target, header.fileSize);
        }
        finishProgress(file.path, target);
    }

    private void receiveFolder(TransferFile folder) throws Exception {
        request(7, folder.path, false, null);
        UdpMessage2 header = readReply();
        // The reply brings folderPath and the entry list; an empty list ends the folder without
        // any progress report.
        if (header.fileStatus != 0 || header.fileList == null || header.fileList.isEmpty()) {
            return;
        }
        List<TransferFile> entries = header.fileList;
        long total = 0;
        for (TransferFile entry : entries) {
            String target = FileUtils.buildSubDirPath(header.folderPath, entry.path);
            File targetFile = target == null ? null : new File(target);
            // An entry counts as already present when its target falls outside the save folder or
            // a file of the same length is already there; the marked list sent with 524 lets the
            // sender skip those entries.
            entry.isAlreadyExists = targetFile == null || (targetFile.exists() && targetFile.length() == entry.size);
            total += entry.size;
        }
        request(524, folder.path, false, entries);
        startProgress(folder.path, total);
        for (int i = 0; i < entries.size(); i++) {
            // The sender answers with one header per entry, so the loop reads exactly as many
            // headers as there are entries.
            UdpMessage2 fileHeader = readReply();
            String target = FileUtils.buildSubDirPath(header.folderPath, fileHeader.filePath);
            if (fileHeader.fileStatus == 0 && !fileHeader.fileExists && target != null) {
                readInto(target, fileHeader.fileSize);
            } else {
                // Skipped sizes still count toward progress. For example, with a 10 MB total and a
                // 4 MB file already present, the report after the next 1 MB frame shows 5 MB of 10
                // MB.
                progressBase += fileHeader.fileSize;
            }
        }
        String folderName = FileUtils.getFileName(header.folderPath);
        // The folder is reported at category dir -1 plus the last name component of the sender's
        // folder path.
        finishProgress(folder.path, FileUtils.getCategoryDir(-1) + folderName);
    }

    private void receiveBatch(BatchTransferFile batch) throws Exception {
        List<TransferFile> entries = new ArrayList<TransferFile>(batch.subFileLst);
        long total = 0;
        for (TransferFile entry : entries) {
            entry.isAlreadyExists = FileUtils.buildTargetPath(batch.name, entry.path) == null
                    || FileUtils.isBatchFileComplete(batch, entry);
            total += entry.size;
        }
        request(522, batch.path, false, entries);
        UdpMessage2 header = readReply();
        startProgress(batch.path, total);
        // When the reply carries no list, the locally marked entries are used in its place.
        List<TransferFile> listed = header.fileList == null ? entries : header.fileList;
        for (int i = 0; i < listed.size(); i++) {
            TransferFile entry = listed.get(i);
            long size = entry.size;
            boolean exists = entry.isAlreadyExists;
            boolean found = true;
            // The first entry's data follows the 522 reply directly, so its size and exists flag
            // come from the list. Every later entry has its own header first.
            if (i > 0) {
                UdpMessage2 fileHeader = readReply();
                size = fileHeader.fileSize;
                exists = fileHeader.fileExists;
                found = fileHeader.fileStatus == 0;
            }
            String target = FileUtils.buildTargetPath(batch.name, entry.path);
            // The target is built from the listed entry's path, not from the header, so both lists
            // must keep the same order.
            if (found && !exists && target != null) {
                readInto(target, size);
            } else {
                progressBase += size;
            }
        }
        // The batch is reported at category dir 1 plus the batch name.
        finishProgress(batch.path, FileUtils.getCategoryDir(1) + batch.name);
    }

    private void request(int commandNo, String path, boolean exists, List<TransferFile> list) throws Exception {
        String text = IpMsgCodec.encodeRequest(commandNo, path, exists, list);
        sendMessage(channel, (byte) 1, text.getBytes("UTF-8"));
    }

    private UdpMessage2 readReply() throws Exception {
        reply = null;
        // reply is only set by onMessage, so receiveMessage is called again until a text message
        // has been decoded.
        while (reply == null) {
            receiveMessage(channel);
        }
        return reply;
    }

    /**
     * Reads data frames until size bytes of the file are written to target.
     */
    private void readInto(String target, long size) throws Exception {
        File file = new File(target);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        output = new FileOutputStream(file);
        long start = received;
        try {
            // Stops once this file's bytes have arrived. onCommand consumes each frame's full
            // length, so a frame counts in whole.
            while (received - start < size) {
                receiveMessage(channel);
            }
        } finally {
            // Closing in finally keeps a failed read from leaving the file open. Setting output
            // back to null makes any stray data frame afterward an error.
            closeOutput();
        }
    }

    private void closeOutput() {
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            output = null;
        }
    }

    private void startProgress(String path, long total) {
        progressPath = path;
        progressTotal = total;
        progressBase = 0;
        // Resetting received here lets readInto and onCommand count from zero for the new folder,
        // batch or file.
        received = 0;
    }

    private void finishProgress(String path, String localPath) {
        if (listener != null) {
            // Reports the total as done, even when some or all files were skipped.
            listener.onFolderProgress(taskId, path, localPath, progressTotal, progressTotal);
        }
    }

    @Override
    protected void onMessage(SocketChannel socketChannel, byte[] message) throws Exception {
        reply = IpMsgCodec.decode(new String(message, "UTF-8"));
    }

    @Override
    protected void onCommand(SocketChannel socketChannel, int length) throws Exception {
        if (output == null || length < 0) {
            throw new SocketException("Unexpected data: " + length);
        }
        // Reads at most 64 KiB at a time, so a large frame never needs a buffer of its full size.
        // For example, a 100 000-byte frame is read as 65 536 bytes and then 34 464 bytes, in more
        // steps if a read returns short.
        ByteBuffer chunk = ByteBuffer.allocate(Math.min(length, 65536));
        int remaining = length;
        while (remaining > 0) {
            chunk.clear();
            // Capping the limit at what is left of this frame keeps a read from taking bytes of
            // the next frame.
            chunk.limit(Math.min(remaining, chunk.capacity()));
            int count = socketChannel.read(chunk);
            if (count == -1) {
                throw new SocketException("Connection is closed.");
            }
            output.write(chunk.array(), 0, count);
            remaining -= count;
            received += count;
        }
        long now = System.currentTimeMillis();
        long done = progressBase + received;
        // Reports only while below the total, since finishProgress sends the final report, and at
        // most once per 300 ms.
        if (listener != null && done < progressTotal && now - lastReport > 300) {
            lastReport = now;
            listener.onFileProgress(taskId, progressPath, done, progressTotal);
        }
    }
}
