/*
 * Drains the transfer message queue on one background thread while holding a partial wake lock,
 * which keeps the CPU running during transfers. Messages come from TransferNotifier's blocking
 * queue. Progress messages are written through TransferDbHelper.insertMsg, optionally with the
 * callback given to setRecordStore. start must run before consumeOne, since it supplies the
 * context used for storage.
 */
package com.my.file.free.function.transfer.sdk.entity;

import android.content.Context;
import android.os.PowerManager;

import com.my.file.free.TheApplication;
import com.my.file.free.function.transfer.sdk.database.TransferDbHelper;

public class TransferMsgWorker {
    private static TransferMsgWorker instance = null;
    private volatile boolean running;
    private PowerManager.WakeLock wakeLock;
    private Context context;
    /**
     * Volatile so each thread's loop sees the value set by stop or a later start.
     */
    private volatile Thread workerThread;
    private TransferDbHelper.Callback recordStore;
    private TransferNotifier notifier = TransferNotifier.getInstance();

    private TransferMsgWorker() {
    }

    public static synchronized TransferMsgWorker getInstance() {
        if (instance == null) {
            instance = new TransferMsgWorker();
        }
        return instance;
    }

    public synchronized void start() {
        if (!running) {
            context = TheApplication.getAppContext();
            final PowerManager pm = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "transfer_wakelock");
            wakeLock.acquire();
            running = true;
            workerThread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    // Checking workerThread == this lets an old thread exit even after start has
                    // created a new one.
                    while (running && workerThread == this) {
                        try {
                            consumeOne(true);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            workerThread.start();
        }
    }

    /**
     * Interrupting wakes the worker if it is blocked in takeMsg; the exception is caught, and the
     * loop then sees running false and ends. If start never ran, only the flag is cleared.
     */
    public synchronized void stop() {
        running = false;
        if (wakeLock != null) {
            workerThread.interrupt();
            wakeLock.release();
            wakeLock = null;
            workerThread = null;
        }
    }

    public void setRecordStore(TransferDbHelper.Callback recordStore) {
        this.recordStore = recordStore;
    }

    /**
     * Blocks until a message arrives. Only TRANSFER_PROGRESS messages are stored; needStore false
     * passes a null callback to insertMsg.
     */
    public void consumeOne(boolean needStore) throws InterruptedException {
        IMsg msg = notifier.takeMsg();
        if (msg == null) {

        } else if (msg.getType() == IMsg.Type.TRANSFER_PROGRESS) {
            TransferMsg transferMsg = (TransferMsg) msg;
            TransferDbHelper.Callback storer = needStore ? recordStore : null;
            TransferDbHelper.insertMsg(context, transferMsg, storer);
        } else if (msg.getType() == IMsg.Type.QUEUED_TRANSFER_TASK) {

        }
    }


}
