/*
 * Stores transfer messages as rows of the transfer content provider. insertMsg and insertMsgs read
 * each message's wholeStatus and choose among the private builders: inserts for new send or
 * receive packets, and updates for file progress, local paths or final packet state. They notify
 * the Callback and then hand the whole batch to SerialTaskRunner, which applies it off the
 * caller's thread. updateWholeStatus instead writes synchronously. Status values of 200 or more
 * count as final: the batched update selections touch only rows still below 200, so a later
 * message cannot overwrite a final state.
 */
package com.my.file.free.function.transfer.sdk.database;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.my.file.free.TheApplication;
import com.my.file.free.function.transfer.sdk.entity.TransferFile;
import com.my.file.free.function.transfer.sdk.entity.TransferMsg;
import com.my.file.free.function.transfer.SerialTaskRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.TransferSession;

public class TransferDbHelper {

    public static final String[] PROJECTION_COLUMNS = { "_id", "name", "avatar", "mac_address"};

    /**
     * onMsgUpdated is called once for each non-null message handled by insertMsg or insertMsgs,
     * before its rows are written. onWholeStatusChanged is called only by updateWholeStatus, after
     * its update returns.
     */
    public interface Callback {

        void onWholeStatusChanged(long packetId, int newStatus);

        void onMsgUpdated(TransferMsg msg);

    }

    /**
     * Maps msg.wholeStatus to operations. A value of 200 or more finalises the packet. 0 updates
     * one file's local path when its status is 100 or 200. 101 inserts one sending row per file,
     * and 100 inserts one receiving row per file. Any other value writes nothing but still
     * notifies the callback. A null msg returns before the callback.
     */
    public static void insertMsg(final Context context, TransferMsg msg, Callback callback) {
        if (msg == null) {
            return;
        }
        final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        long packetId = msg.packetNo;
        if (msg.wholeStatus == 102
                || msg.wholeStatus == 103) {
            // nothing is written here for these whole states

        } else if (msg.wholeStatus >= 200) {
            // For example, wholeStatus 300 on packet 7 sets whole_status and status to 300 on
            // packet 7's rows that are still below 200. Rows already at 200 or more keep their
            // value.
            ContentProviderOperation[] updateDbOps = buildWholeStatusOps(packetId, msg.wholeStatus);
            ops.add(updateDbOps[0]);
            ops.add(updateDbOps[1]);

            // let the media scanner pick up the received files
            // The scan is requested before the batch runs, and only this single-message path
            // requests it.
            MediaScannerConnection.scanFile(TheApplication.getInstance(),
                    new String[] { TransferSession.getInstance().getSavePath() }, null, null);
        } else if (msg.wholeStatus == 0) {
            // With wholeStatus 0 the message describes a single file, identified by srcPath,
            // rather than the whole packet.
            if (msg.status == 100
                    || msg.status == 200) {
                ops.add(buildLocalPathOp(msg));
            }

        } else if (msg.wholeStatus == 101) {
            // One timestamp per message gives every file row of a packet the same created value.
            // msg.files must be non-null on this path.
            long timeStamp = System.currentTimeMillis();
            for (TransferFile file : msg.files) {
                ops.add(buildSendFileOp(msg, file, timeStamp));
            }
        } else if (msg.wholeStatus == 100) {
            long timeStamp = System.currentTimeMillis();
            for (TransferFile file : msg.files) {
                ops.add(buildReceiveFileOp(msg, file, timeStamp));
            }
        }

        // The callback runs before the batch is even enqueued, so a listener that reads the
        // provider may still see the old rows.
        if (callback != null) {
            callback.onMsgUpdated(msg);
        }
        // An empty operation list enqueues no task.
        if (ops.size() > 0) {
            SerialTaskRunner.getInstance().enqueue(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Applied off the caller's thread, one batch after another in the order the
                        // messages came, so a final status is never overtaken. A failing batch is
                        // only logged, with no retry and no callback.
                        context.getContentResolver().applyBatch(TransferProvider.AUTHORITY, ops);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (OperationApplicationException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Uses the same mapping as insertMsg, applied over a list. Every message's operations go into
     * one batch in list order, and no media scan is requested. msgs itself must not be null; null
     * entries are skipped without a callback.
     */
    public static void insertMsgs(final Context context, List<TransferMsg> msgs, Callback callback) {
        Iterator<TransferMsg> iterator = msgs.iterator();
        final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        while (iterator.hasNext()) {
            TransferMsg msg = iterator.next();
            if (msg == null) {
                continue;
            }

            long packetId = msg.packetNo;
            // Unlike insertMsg, whole states 102 and 103 write here: each message updates the
            // status and transferred position of its own file row, if that row is still below 200.
            if (msg.wholeStatus == 102
                || msg.wholeStatus == 103) {
                ops.add(buildUpdateOp(msg));

            } else if (msg.wholeStatus >= 200) {
                ContentProviderOperation[] updateDbOps = buildWholeStatusOps(packetId, msg.wholeStatus);
                ops.add(updateDbOps[0]);
                ops.add(updateDbOps[1]);

            } else if (msg.wholeStatus == 0) {
                // Statuses 100 and 200 take the same local-path update; any other status writes
                // nothing for this message.
                if (msg.status == 100) {
                    ops.add(buildLocalPathOp(msg));
                }else if(msg.status == 200) {
                    ops.add(buildLocalPathOp(msg));
                }

            } else if (msg.wholeStatus == 101) {
                long timeStamp = System.currentTimeMillis();
                for (TransferFile file : msg.files) {
                    ops.add(buildSendFileOp(msg, file, timeStamp));
                }
            } else if (msg.wholeStatus == 100) {
                long timeStamp = System.currentTimeMillis();
                for (TransferFile file : msg.files) {
                    ops.add(buildReceiveFileOp(msg, file, timeStamp));
                }
            }

            // Called per message while the list is still being built, so every callback fires
            // before any row of the batch is written.
            if (callback != null) {
                callback.onMsgUpdated(msg);
            }
        }
        // A single task applies the operations of all messages through one applyBatch call.
        if (ops.size() > 0) {
            SerialTaskRunner.getInstance().enqueue(new Runnable() {
                @Override
                public void run() {
                    try {
                        context.getContentResolver().applyBatch(TransferProvider.AUTHORITY, ops);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (OperationApplicationException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Inserts one row per received file, with is_send 0 and friend set to msg.senderName. srcpath
     * and localpath both start as file.path until buildLocalPathOp rewrites localpath.
     * reserve_str_one holds the sub file JSON, which is empty for a plain TransferFile.
     */
    public static ContentProviderOperation buildReceiveFileOp(TransferMsg msg, TransferFile file, long timeStamp) {
        Log.d("AAA", "ContentProviderOperation " + file.path);
        return ContentProviderOperation.newInsert(TransferProvider.TransferUris.CONTENT_URI)
                .withValue("packet_id", msg.packetNo)
                .withValue("filename", file.name)
                .withValue("srcpath", file.path)
                .withValue("localpath", file.path)
                .withValue("is_send", 0)
                .withValue("friend", msg.senderName)
                .withValue("file_type", file.fileType)
                .withValue("status", msg.status)
                .withValue("whole_status", msg.status)
                .withValue("file_size", file.size)
                .withValue("created", timeStamp)
                .withValue("last_modified", file.lastModify)
                .withValue("mac_address", msg.macAddress)
                .withValue("reserve_str_one", file.getSubFilesJsonStr()).build();
    }

    /**
     * Outgoing counterpart of buildReceiveFileOp: is_send is 1 and friend is msg.receiverName.
     * Every other column matches, so the two builders must change together.
     */
    public static ContentProviderOperation buildSendFileOp(TransferMsg msg, TransferFile file, long timeStamp) {
        return ContentProviderOperation.newInsert(TransferProvider.TransferUris.CONTENT_URI)
                .withValue("packet_id", msg.packetNo)
                .withValue("filename", file.name)
                .withValue("srcpath", file.path)
                .withValue("localpath", file.path)
                .withValue("is_send", 1)
                .withValue("friend", msg.receiverName)
                .withValue("file_type", file.fileType)
                .withValue("status", msg.status)
                .withValue("whole_status", msg.status)
                .withValue("file_size", file.size)
                .withValue("created", timeStamp)
                .withValue("last_modified", file.lastModify)
                .withValue("mac_address", msg.macAddress)
                .withValue("reserve_str_one", file.getSubFilesJsonStr()).build();
    }

    /**
     * Matches a single file row by packet and source path. The status<200 guard keeps a late
     * progress message from overwriting a final status.
     */
    private static ContentProviderOperation buildUpdateOp(TransferMsg msg) {
        return ContentProviderOperation.newUpdate(TransferProvider.TransferUris.CONTENT_URI)
                .withSelection("packet_id = ? AND srcpath = ? AND status<200",
                new String[] { String.valueOf(msg.packetNo), msg.srcPath })
                .withValue("status", msg.status)
                .withValue("position", msg.transferSize).build();
    }

    /**
     * Returns exactly two updates, which the callers add side by side. Index 0 sets the packet's
     * whole_status and index 1 sets its per-file status. Each skips rows already at 200 or more.
     */
    private static ContentProviderOperation[] buildWholeStatusOps(long packetId, int statusResponseInt) {
        ContentProviderOperation[] updateDbOps = new ContentProviderOperation[2];
        updateDbOps[0] = ContentProviderOperation.newUpdate(TransferProvider.TransferUris.CONTENT_URI)
                .withSelection(
                        "packet_id = ? AND whole_status<200",
                        new String[] { String.valueOf(packetId) })
                .withValue("whole_status", statusResponseInt).build();
        updateDbOps[1] = ContentProviderOperation.newUpdate(TransferProvider.TransferUris.CONTENT_URI)
                .withSelection(
                        "packet_id = ? AND status<200",
                        new String[] { String.valueOf(packetId) })
                .withValue("status", statusResponseInt).build();
        return updateDbOps;
    }

    /**
     * Runs on the caller's thread and has no <200 guard, so it overwrites whole_status on every
     * row of the packet, final or not. The callback fires after update returns, even if no row
     * matched.
     */
    public static void updateWholeStatus(Context context, long packetId, int updatedWholeStatusInt, Callback callback) {
        ContentValues values = new ContentValues();
        values.put("whole_status", updatedWholeStatusInt);
        context.getContentResolver().update(TransferProvider.TransferUris.CONTENT_URI, values,
                "packet_id=?", new String[] { String.valueOf(packetId) });
        if (callback != null) {
            callback.onWholeStatusChanged(packetId, updatedWholeStatusInt);
        }
    }

    /**
     * Matches by packet and source path with no status guard, so finished rows are rewritten too.
     * file_size is set only when totalSize is non-zero; zero leaves the inserted size in place.
     */
    private static ContentProviderOperation buildLocalPathOp(TransferMsg msg) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(TransferProvider.TransferUris.CONTENT_URI)
                .withSelection("packet_id = ? AND srcpath= ?",
                        new String[] { String.valueOf(msg.packetNo), msg.srcPath })
                        .withValue("localpath", msg.localPath);
        if (msg.totalSize != 0) {
            builder.withValue("file_size", msg.totalSize);
        }
        return builder.build();
    }
}
