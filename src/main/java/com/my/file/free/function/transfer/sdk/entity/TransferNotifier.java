/*
 * Turns transfer callbacks into TransferMsg records on a blocking queue that TransferMsgWorker
 * drains, so callback threads never do the storage work. Most callbacks take a message from a
 * small pool, fill in packetNo, status codes and paths, and enqueue it. Callbacks that settle a
 * task also drop its id from activeIds. When a file list arrives, the sender is looked up among
 * online users, a TCP client is built to fetch the files, and the task goes to TransferManager.
 * Received files and folders are also announced to the media store.
 */
package com.my.file.free.function.transfer.sdk.entity;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.transfer.sdk.net.ipmsg.TUser;
import com.my.file.free.function.transfer.sdk.net.ipmsg.TcpTransferClient;
import com.my.file.free.function.transfer.sdk.net.ipmsg.TransferListener;
import com.my.file.free.function.transfer.sdk.net.ipmsg.TransferManager;
import com.my.file.free.function.transfer.sdk.net.ipmsg.UdpMessage;
import com.my.file.free.function.transfer.sdk.net.ipmsg.IpMessenger;
import com.my.file.free.globaldata.bean.BaseDataBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import unnamed.StatisticsBean;
import unnamed.StatisticsReporter;
import unnamed.TransferSession;

/**
 * 传输状态通知类，将传输事件转换为消息放入队列
 */
public class TransferNotifier implements TransferListener {
    /**
     * Unbounded, so put does not block in practice, while takeMsg blocks the consumer until
     * something arrives.
     */
    private BlockingQueue<IMsg> msgQueue = new LinkedBlockingQueue<>();
    /**
     * Holds up to 20 reusable messages.
     */
    public TransferMsgPool msgPool = new TransferMsgPool(20);
    private static TransferNotifier instance;
    static ContentResolver resolver = null;
    private Handler handler;
    /**
     * Shared accumulator for listFilesRecursive; it must be cleared before each fresh walk, as
     * onStarted does.
     */
    static List<File> scannedFiles = new ArrayList<>();
    /**
     * Ids are added when a received file list gets a client, and removed by the accept, reject,
     * start, complete, fail, abort and pause callbacks.
     */
    private ArrayList<Long> activeIds = new ArrayList<>();
    /**
     * Called only when a file's or folder's progress reaches its total.
     */
    private ArrayList<ProgressListener> listeners = new ArrayList<>();

    public interface ProgressListener {
        void onProgress(long notificationId, String path, long totalSize);

        void onCompleted(long notificationId, String path, long totalSize);
    }

    /**
     * Stores the application content resolver in the static field that scanMediaFile uses for
     * media store inserts.
     */
    private TransferNotifier() {
        resolver = TheApplication.getAppContext().getContentResolver();
    }

    public static synchronized TransferNotifier getInstance() {
        if (instance == null) {
            instance = new TransferNotifier();
        }
        return instance;
    }

    /**
     * An interrupt during put is only logged, and the message is then not queued.
     */
    public void enqueue(TransferMsg msg) {
        try {
            msgQueue.put(msg);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public IMsg takeMsg() throws InterruptedException {
        return msgQueue.take();
    }

    public synchronized void addActiveId(long msgId) {
        activeIds.add(msgId);
    }

    /**
     * msgId autoboxes to Long, so remove(Object) drops the first matching id rather than treating
     * it as an index.
     */
    public synchronized void removeActiveId(long msgId) {
        activeIds.remove(msgId);
    }

    public synchronized int getActiveCount() {
        return activeIds.size();
    }

    /**
     * Marks one file with wholeStatus 103 and status 206.
     */
    @Override
    public void onFileRejected(long msgId, String path) {
        TransferMsg msg = msgPool.obtain();
        msg.wholeStatus = 103;
        msg.status = 206;
        msg.packetNo = msgId;
        msg.srcPath = path;
        enqueue(msg);
    }

    @Override
    public void onFileCanceled(long msgId, String path) {
        TransferMsg msg = msgPool.obtain();
        msg.wholeStatus = 102;
        msg.status = 205;
        msg.packetNo = msgId;
        msg.srcPath = path;
        enqueue(msg);
    }

    /**
     * Each call yields one message. When current equals total, it gets wholeStatus 0 and status
     * 201, and each listener's onProgress receives the total; otherwise both fields carry 103.
     * Example: 500 of 1000 bytes gives status 103, and 1000 of 1000 gives 201.
     */
    @Override
    public void onFileProgress(long msgId, String path, long current, long total) {
        TransferMsg msg = msgPool.obtain();
        msg.wholeStatus = 103;
        if (current == total) {
            msg.wholeStatus = 0;
            msg.status = 201;
            if (listeners.size() > 0) {
                for (ProgressListener listener : listeners) {
                    listener.onProgress(msgId, path, total);
                }
            }
        } else {
            msg.status = 103;
        }
        msg.packetNo = msgId;
        msg.srcPath = path;
        msg.localPath = path;
        msg.transferSize = current;
        msg.totalSize = total;
        enqueue(msg);
    }

    /**
     * Like onFileProgress but for folder items: a finished item gets status 200 and triggers
     * listeners' onCompleted, an unfinished one carries 102. The local path goes to the media
     * scanner on every call, not only at completion.
     */
    @Override
    public void onFolderProgress(long msgId, String path, String localPath, long current, long total) {
        TransferMsg msg = msgPool.obtain();
        msg.wholeStatus = 102;
        if (current == total) {
            msg.wholeStatus = 0;
            msg.status = 200;
            if (listeners.size() > 0) {
                for (ProgressListener listener : listeners) {
                    listener.onCompleted(msgId, path, total);
                }
            }
        } else {
            msg.status = 102;
        }

        scanMediaFile(TransferSession.getInstance().getContext(), localPath);

        msg.packetNo = msgId;
        msg.srcPath = path;
        msg.localPath = localPath;
        msg.transferSize = current;
        msg.totalSize = total;
        enqueue(msg);
    }

    /**
     * Records wholeStatus 202 for the whole task, then drops its id from activeIds.
     */
    @Override
    public void onAccepted(long msgId) {
        TransferMsg msg = msgPool.obtain();
        msg.packetNo = msgId;
        msg.wholeStatus = 202;
        enqueue(msg);
        removeActiveId(msgId);
    }

    @Override
    public void onRejected(long msgId) {
        TransferMsg msg = msgPool.obtain();
        msg.packetNo = msgId;
        msg.wholeStatus = 206;
        enqueue(msg);
        removeActiveId(msgId);
    }

    /**
     * Each id in the map is reported as a rejection; a null key becomes id 0.
     */
    @Override
    public void onProgressMapReceived(Map<Long, String> progressMap) {
        if (progressMap != null && progressMap.size() > 0) {
            Set<Long> ids = progressMap.keySet();
            for (Long id : ids) {
                onRejected(id != null ? id : 0);
            }
        }
    }

    /**
     * After the start message, re-scans every file under the Folders directory of the save path
     * into the media store, then reports the "t000_trans_recs" statistics event.
     */
    @Override
    public void onStarted(long msgId) {
        TransferMsg msg = msgPool.obtain();
        msg.wholeStatus = 200;
        msg.packetNo = msgId;
        enqueue(msg);
        removeActiveId(msgId);

        // The name is appended to getSavePath() with no separator, so this is a subfolder only
        // when that path ends with one.
        File folder = new File(TransferSession.getInstance().getSavePath() + "Folders");
        if (folder.exists()) {
            // listFilesRecursive appends to the static list, so it is emptied first to avoid
            // rescanning files from an earlier walk.
            scannedFiles.clear();
            for (File file : listFilesRecursive(folder)) {
                scanMediaFile(TheApplication.getAppContext(), file.getAbsolutePath());
            }
        }

        sendTaskEvent("t000_trans_recs");
    }

    private void sendTaskEvent(String operateId) {
        StatisticsBean data = StatisticsBean.create();
        data.operateId = operateId;
        StatisticsReporter.reportStatistics(data);
    }

    /**
     * Also reached through onReceiveDone, so both report the "t000_trans_sends" event.
     */
    @Override
    public void onCompleted(long msgId) {
        TransferMsg msg = msgPool.obtain();
        msg.wholeStatus = 201;
        msg.packetNo = msgId;
        enqueue(msg);
        removeActiveId(msgId);
        sendTaskEvent("t000_trans_sends");
    }

    @Override
    public void onFailed(long msgId) {
        TransferMsg msg = msgPool.obtain();
        msg.wholeStatus = 203;
        msg.packetNo = msgId;
        enqueue(msg);
        removeActiveId(msgId);
    }

    /**
     * Besides the abort message, shows the storage_too_small toast. The Handler is made lazily on
     * the main looper, because a Toast must be shown from a looper thread.
     */
    @Override
    public void onAborted(long msgId) {
        TransferMsg msg = msgPool.obtain();
        msg.packetNo = msgId;
        msg.wholeStatus = 205;
        enqueue(msg);
        removeActiveId(msgId);
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                TransferSession.getInstance();
                Toast.makeText(TheApplication.getAppContext(), TheApplication.getInstance().getResources().getString(R.string.storage_too_small), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reports one detected file with status 100; the sender MAC travels in srcPath and the
     * relative path in localPath.
     */
    @Override
    public void onFileDetected(long msgId, String macAddr, String relativePath, long size) {
        TransferMsg msg = msgPool.obtain();
        msg.wholeStatus = 0;
        msg.status = 100;
        msg.packetNo = msgId;
        msg.srcPath = macAddr;
        msg.localPath = relativePath;
        msg.totalSize = size;
        enqueue(msg);
    }

    /**
     * Finds the sender by MAC. Only when one is found with a non-empty IP is a TcpTransferClient
     * built, using the senderPort extra (-1 when absent) and, if it supports SD cards, the
     * comma-split sdcardPaths extra. It then reports to this notifier, and its id becomes active.
     * Otherwise client stays null and is still passed to submitTransferTask.
     */
    @Override
    public void onFileListReceived(UdpMessage netMsg, ArrayList<TransferFile> files) {
        TUser sendUser = null;
        Collection<TUser> users = null;
        long msgId = netMsg.getPacketNo();
        TcpTransferClient client = null;
        users = IpMessenger.getInstance().getOnlineUserMap().values();
        Log.d("BBB", "users大小 " + users.size());
        for (TUser user : users) {
            if (user.getMac().equals(netMsg.macAddress)) {
                sendUser = user;
                break;
            }
        }

        if (sendUser != null && !TextUtils.isEmpty(sendUser.getIp())) {
            Object obj = netMsg.extras.get("senderPort");
            int senderPort = obj != null ? (Integer) obj : -1;
            TransferNotifier TSA = TransferNotifier.getInstance();
            client = new TcpTransferClient(msgId, senderPort, sendUser, files);
            if (client.supportsSdcard) {
                String sdcardPaths = (String) netMsg.extras.get("sdcardPaths");
                if (!TextUtils.isEmpty(sdcardPaths)) {
                    client.sdcardPaths = sdcardPaths.split(",");
                }
            }
            client.setListener(TSA);
            TSA.addActiveId(msgId);
        }

        // This message is built fresh instead of taken from the pool. The same object is both
        // submitted with the task and enqueued; the worker's pass over it records the rows.
        TransferMsg msg = new TransferMsg();
        msg.wholeStatus = 100;
        msg.status = 100;
        msg.packetNo = msgId;
        msg.senderName = netMsg.senderName;
        msg.macAddress = netMsg.macAddress;
        msg.files = files;
        msg.isReceive = true;

        TransferManager.getInstance().submitTransferTask(msg, client);
        enqueue(msg);
    }

    @Override
    public void onReceiveDone(long msgId) {
        onCompleted(msgId);
    }

    /**
     * Maps to onFailed, so the task ends with wholeStatus 203.
     */
    @Override
    public void onReceiveFinish(long msgId) {
        onFailed(msgId);
    }

    @Override
    public void onPaused(long msgId) {
        TransferMsg msg = msgPool.obtain();
        msg.wholeStatus = 204;
        msg.packetNo = msgId;
        enqueue(msg);
        removeActiveId(msgId);
    }

    //通知媒体库扫描文件
    private static void scanMediaFile(Context context, String path) {
        // Null or missing paths are ignored. Any existing file or folder gets a scan broadcast.
        // Only regular files also get a direct media store insert built from BaseDataBean, applied
        // as a one-operation batch. Errors from that insert are logged.
        if (path == null) return;
        File tmp = new File(path);
        if (tmp == null || !tmp.exists()) return;
        Uri uri = Uri.fromFile(tmp);
        Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(localIntent);

        Uri uriExternal = MediaStore.Files.getContentUri("external");
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(uriExternal);
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();

        if (!tmp.isDirectory()) {
            BaseDataBean itemBean = new BaseDataBean(tmp);
            builder.withValue(MediaStore.Files.FileColumns.DATA, itemBean.fullPath)
                    .withValue(MediaStore.Files.FileColumns.SIZE, itemBean.size)
                    .withValue(MediaStore.Files.FileColumns.TITLE, itemBean.fileName)
                    .withValue(MediaStore.Files.FileColumns.PARENT, itemBean.parentPath)
                    .withValue(MediaStore.Files.FileColumns.MEDIA_TYPE, getMediaType(itemBean))
                    .withValue(MediaStore.Files.FileColumns.MIME_TYPE, itemBean.mimeType)
                    .withYieldAllowed(true);
            operationList.add(builder.build());

            try {
                resolver.applyBatch(uriExternal.getAuthority(), operationList);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                // Newer media stores refuse rows that name their file path.
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends every regular file under root, depth first, to the shared scannedFiles and returns
     * that same list, so recursive calls need not merge results. A root that is a file is added
     * alone; a missing root leaves the list unchanged. Example: a root holding a.txt and sub/b.txt
     * adds both.
     */
    public static List<File> listFilesRecursive(File root) {
        if (root.exists()) {
            if (root.isDirectory()) {
                File[] files = root.listFiles();
                for (File file : files) {
                    if (file.exists()) {
                        if (file.isFile()) {
                            scannedFiles.add(file);
                        } else {
                            listFilesRecursive(file);
                        }
                    }
                }
            } else {
                scannedFiles.add(root);
            }
        }
        return scannedFiles;
    }

    //按文件标志取媒体库类型
    private static int getMediaType(BaseDataBean tmp) {
        // Flags are checked video, then audio, then image, so a bean with several flags gets the
        // first match; with none it stays MEDIA_TYPE_NONE.
        int type = MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
        if (tmp.isFlag(BaseDataBean.FLAG_VIDEO)) {
            type = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        } else if (tmp.isFlag(BaseDataBean.FLAG_AUDIO)) {
            type = MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        } else if (tmp.isFlag(BaseDataBean.FLAG_IMAGE)) {
            type = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        }
        return type;
    }

    /**
     * Fixed-capacity stack of spare messages; size counts the filled slots starting at index 0.
     */
    public static class TransferMsgPool {
        private int size;
        private final TransferMsg[] pool;

        public TransferMsgPool(int maxPoolSize) {
            if (maxPoolSize <= 0) {
                throw new IllegalArgumentException("The max pool size must be > 0");
            }
            pool = new TransferMsg[maxPoolSize];
        }

        /**
         * Pops the top message, clears its slot so the pool drops the reference, and resets it;
         * when the pool is empty, a new message is created instead.
         */
        public synchronized TransferMsg obtain() {
            TransferMsg result;
            if (size > 0) {
                size--;
                result = pool[size];
                pool[size] = null;
                result.reset();
            } else {
                result = new TransferMsg();
            }
            return result;
        }
    }
}
