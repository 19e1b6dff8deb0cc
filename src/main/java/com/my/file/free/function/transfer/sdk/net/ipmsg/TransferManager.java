/*
 * Coordinates outgoing transfers from one process-wide instance. It owns a ConnectionManager
 * running on its own thread, a map of TransferMsg records keyed by packet number, and a first-in,
 * first-out queue of TcpTransferClient objects waiting their turn. sendFilesToUsers builds a file
 * list for each recipient and sends the transfer requests. submitTransferTask registers a message,
 * marks it in the database and in memory, and broadcasts it; it then starts the message's client
 * after a short delay, or queues the client when a transfer is already running. dequeueClient
 * hands the oldest queued client to TaskRunner, one client per call.
 */
package com.my.file.free.function.transfer.sdk.net.ipmsg;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.my.file.free.TheApplication;
import com.my.file.free.function.transfer.SelectionState;
import com.my.file.free.function.transfer.TransferSelectionManager;
import com.my.file.free.function.transfer.sdk.database.TransferDbHelper;
import com.my.file.free.function.transfer.sdk.entity.BatchTransferFile;
import com.my.file.free.function.transfer.sdk.entity.TransferFile;
import com.my.file.free.function.transfer.sdk.entity.TransferFileManager;
import com.my.file.free.function.transfer.sdk.entity.TransferMsg;
import com.my.file.free.function.transfer.sdk.entity.TransferMsgWorker;
import com.my.file.free.function.transfer.sdk.entity.TransferNotifier;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

public class TransferManager {
    /**
     * Created lazily by getInstance under the class lock, so concurrent first calls still build a
     * single instance.
     */
    private static TransferManager mInstance = null;
    /**
     * Every access goes through a synchronized block on this map, because HashMap is not safe for
     * concurrent use.
     */
    private HashMap<Long, TransferMsg> transferMsgs = null;

    /**
     * Guarded by its own monitor in enqueueClient and dequeueClient; clients leave in the order
     * they were added.
     */
    private Queue<TcpTransferClient> clientQueue = new ArrayDeque<>();

    private TransferManager() {
        this.transferMsgs = new HashMap<>();
    }

    public static TransferManager getInstance() {
        synchronized (TransferManager.class) {
            if (mInstance == null) {
                mInstance = new TransferManager();
            }
        }

        return mInstance;
    }

    private Thread serverThread = null;
    private ConnectionManager server = null;

    /**
     * Not synchronized, so it copies both fields to locals first; a concurrent stopServer that
     * nulls them cannot cause a null dereference between the check and getPort. Returns -1 when no
     * server exists or when it has stopped running.
     */
    public int getServerPort() {
        ConnectionManager srv = this.server;
        Thread srvThread = this.serverThread;
        if (srv != null && srvThread != null && srv.isRunning()) {
            return srv.getPort();
        } else {
            return -1;
        }
    }

    /**
     * A running server makes this a no-op; a stopped one is torn down through stopServer before a
     * fresh ConnectionManager and a thread named transferServer replace it.
     */
    public synchronized void startServer() {
        if (this.server != null && this.serverThread != null) {
            Log.d("测试：", "startServer");
            if (this.server.isRunning()) {
                Log.d("测试：", "第二步 return");
                return;
            } else {
                Log.d("测试：", "第二步 stopServer");
                this.stopServer();
            }
        }

        TransferNotifier notifier = TransferNotifier.getInstance();

        this.server = new ConnectionManager();
        this.server.setNotifier(notifier);
        this.serverThread = new Thread(this.server);
        this.serverThread.setName("transferServer");
        this.serverThread.start();
        Log.d("测试：", "第二步");
    }

    public synchronized void stopServer() {
        if (this.server != null && this.serverThread != null) {
            // Read before the fields are cleared, because the lock object is still needed after
            // server is set to null.
            Object lock = this.server.getLock();
            this.server.setRunning(false);
            this.serverThread.interrupt();

            // Clearing the fields while holding the server's lock makes this wait until any other
            // code holding that lock has released it.
            synchronized (lock) {
                this.server = null;
                this.serverThread = null;
            }
        }
    }


    /**
     * 提交传输任务
     *
     * @param tmsg        传输消息
     * @param tcpclient     连接客户端
     */
    public void submitTransferTask(final TransferMsg tmsg,
                                   final TcpTransferClient tcpclient) {
        // 启动传输消息处理
        TransferMsgWorker.getInstance().start();

        // An earlier message with the same packetNo is replaced.
        synchronized (this.transferMsgs) {
            this.transferMsgs.put(tmsg.packetNo, tmsg);
        }

        tmsg.finished = false;

        // Status 102 is written to the database and mirrored in tmsg.status, so both records agree
        // before the broadcast goes out.
        TransferDbHelper.updateWholeStatus(TheApplication.getContext(), tmsg.packetNo,
                102, null);
        tmsg.status = 102;
        Intent intent = new Intent("new_transfer_task");
        intent.putExtra("transfer_packno", tmsg.packetNo);
        // The category limits delivery to receivers whose intent filter lists this package name.
        intent.addCategory(TheApplication.getContext().getPackageName());
        TheApplication.getContext().sendBroadcast(intent);

        // 空闲时延迟启动客户端，否则加入队列
        if (!TcpTransferClient.isTransferring()) {
            // With a null client the task is only registered and broadcast; nothing is started or
            // queued.
            if (tcpclient != null) {
                // Runs the client after 300 ms through TaskRunner rather than on the calling
                // thread.
                TaskRunner.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tcpclient.startTransfer();
                    }
                }, 300L);
            }
        } else if (tcpclient != null) {
            enqueueClient(tcpclient);
        }
    }

    public void enqueueClient(TcpTransferClient tcpclient) {
        synchronized (this.clientQueue) {
            this.clientQueue.add(tcpclient);
        }
    }

    public void dequeueClient() {
        synchronized (this.clientQueue) {
            if (this.clientQueue.size() > 0) {
                // An empty queue makes this call do nothing; otherwise the head is removed and
                // executed while the queue lock is held.
                TaskRunner.execute(this.clientQueue.remove());
            }
        }
    }

    public void sendFilesToUsers(Context context, Collection<TUser> users, List<TransferFile> fileList) {
        // 启动传输消息处理
        TransferMsgWorker.getInstance().start();
        ArrayList<TransferMsg> tmsgs = new ArrayList<TransferMsg>();
        IpMessenger ipmsg = IpMessenger.getInstance();
        // Set as soon as any recipient reports protocol version 9; the loop stops at the first
        // such user.
        boolean hasV9Version = false;
        boolean hasBatch = false;
        for (TUser tuser : users) {
            if (tuser.getProVersion() == 9) {
                hasV9Version = true;
                break;
            }
        }
        List<TransferFile> bactchFileList = new ArrayList<>();
        List<TransferFile> expandList = new ArrayList<>();
        for (TransferFile transferFile : fileList) {
            // Entries of type 17 are later cast to BatchTransferFile; they are collected only when
            // some recipient is version 9.
            if (transferFile.fileType == 17) {
                hasBatch = true;
                if (hasV9Version) {
                    bactchFileList.add(transferFile);
                }
            }
        }
        boolean batchProcess = false;
        // Builds the flattened list for version-9 recipients by removing batch entries and adding
        // their subFileLst contents in their place. Example: files [A, B], where B is type 17
        // holding b1 and b2, are sent to a version-9 user and a version-8 user; the first gets
        // sortByType([A, b1, b2]) and the second gets sortByType([A, B]).
        if (hasV9Version && hasBatch) {
            batchProcess = true;
            expandList.addAll(fileList);
            expandList.removeAll(bactchFileList);
            for (TransferFile transferFile : bactchFileList) {
                BatchTransferFile batchTransferFile = (BatchTransferFile) transferFile;
                if (batchTransferFile != null) {
                    expandList.addAll(batchTransferFile.subFileLst);
                }
            }
            List<TransferFile> sortExpandList = TransferFileManager.sortByType(expandList);
            expandList = sortExpandList;
        }
        List<TransferFile> normalList = TransferFileManager.sortByType(fileList);

        List<TransferFile> list;
        // list starts as normalList and is switched per user only when batchProcess is set, so
        // without both a version-9 recipient and a batch entry every user gets normalList.
        Iterator iterator = users.iterator();
        list = normalList;
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            TUser user = (TUser) iterator.next();
            if (batchProcess) {
                list = user.getProVersion() == 9 ? expandList : normalList;
            }
            Log.d("BBB", "发送文件列表 ");
            // The same tmsgs list is passed for every user and is then stored in one insertMsgs
            // call after the loop.
            ipmsg.sendTransferRequest(tmsgs, user, this.server, 0, list);
        }

        // 记录到数据库
        TransferDbHelper.insertMsgs(context, tmsgs, null);

        // 先清空选中状态
        TransferFileManager.getInstance().clear();
        //清空选中状态存储结构
        TransferSelectionManager.getInstance().clearAll();
        //发布选择状态事件
        SelectionState state = new SelectionState();
        // Posted after both selection stores are cleared, so subscribers see the emptied state.
        state.enabled = true;
        TheApplication.getEventBus().post(state);
    }

    public void putTransferMsg(long packNo, TransferMsg tmsg) {
        synchronized (this.transferMsgs) {
            this.transferMsgs.put(packNo, tmsg);
        }
    }

    /**
     * Returns null when no message is registered under packNo.
     */
    public TransferMsg removeTransferMsg(long packNo) {
        synchronized (this.transferMsgs) {
            return this.transferMsgs.remove(packNo);
        }
    }

}
