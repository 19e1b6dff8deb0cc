/*
 * Reads, groups, counts and deletes rows of the transfer content provider, and turns cursor rows
 * into TransferItem, TransferFile and FileChild beans for a ResultCallback. A load method stores
 * the listener and starts an asynchronous query with a numeric token. onQueryComplete then sends
 * the cursor, by that token, to one reader, which builds the beans, groups them by day where
 * needed, closes the cursor and reports through the listener. Tokens 0 and 1 are processed on a
 * new thread, which may queue APK install checks on the shared SerialTaskRunner and posts its
 * result to the UI thread of the Activity it was given. The counting and deleting methods run
 * synchronously on the ContentResolver, and every reader addresses columns by index, so all of
 * them depend on the projection order.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.my.file.free.function.transfer.CalendarUtils;
import com.my.file.free.function.transfer.SerialTaskRunner;
import com.my.file.free.function.transfer.activity.TransferProgressActivity.TransferGroup;
import com.my.file.free.function.transfer.bean.FileChild;
import com.my.file.free.function.transfer.bean.FileGroup;
import com.my.file.free.function.transfer.bean.TransferItem;
import com.my.file.free.function.transfer.sdk.database.TransferProvider;
import com.my.file.free.function.transfer.sdk.database.TransferQueryHandler;
import com.my.file.free.function.transfer.sdk.entity.BatchTransferFile;
import com.my.file.free.function.transfer.sdk.entity.TransferFile;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.home.ApkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferRecordQuery extends QueryRunner implements TransferQueryHandler.CursorLoadListener {

    private Context context;
    /**
     * Shared singleton runner; it executes the queued APK install checks from
     * processCursorInBackground one after another, off this object's own thread.
     */
    private SerialTaskRunner taskRunner = SerialTaskRunner.getInstance();
    /**
     * One listener per instance: each load method overwrites it, so a query still in flight
     * reports to whichever listener was set last.
     */
    private ResultCallback listener;
    /**
     * Kept across queries. readGroups only adds to it, while processCursorInBackground clears it
     * first. It is also handed to the listener as is, so the receiver holds the same list object.
     */
    private List<TransferGroup> groups;
    /**
     * Set from outside to stop work on tokens 0 and 1. It is checked before the background thread
     * starts, on each row read and before each APK check is queued.
     */
    public boolean cancelled;
    /**
     * Produces the yyyy.MM.dd day key that formatDate stores in thumbPath and that the day
     * grouping compares.
     */
    SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy.MM.dd");

    public static final String[] ID_PROJECTION = new String[]{
            "_id",
    };

    /**
     * The column order fixes the indexes used by every reader: 0 _id, 1 packet_id, 2 filename, 3
     * is_send, 4 friend, 5 file_type, 6 status, 7 file_size, 8 created, 9 position, 10 localpath,
     * 11 whole_status, 12 mac_address, 13 srcpath.
     */
    public static final String[] PROJECTION = new String[]{
            "_id",
            "packet_id",
            "filename",
            "is_send",
            "friend",
            "file_type",
            "status",
            "file_size",
            "created",
            "position",
            "localpath",
            "whole_status",
            "mac_address",
            "srcpath",
    };


    /**
     * Same order as PROJECTION plus reserve_str_one at index 14. Rows of file type 17 keep a JSON
     * array there, so any token whose reader touches column 14 (4, 6 with no use, 7, 2, 0 and 1)
     * needs this projection on its query.
     */
    public static final String[] PROJECTION_WITH_RESERVE = new String[]{
            "_id",
            "packet_id",
            "filename",
            "is_send",
            "friend",
            "file_type",
            "status",
            "file_size",
            "created",
            "position",
            "localpath",
            "whole_status",
            "mac_address",
            "srcpath",
            "reserve_str_one",
    };

    /**
     * Token 4 routes the cursor to readFilesGroupedByTime. Rows come newest first by created time,
     * with _id as the tie-break, and this ordering is what lets the reader merge adjacent rows
     * into days.
     */
    public void loadCompleted(ResultCallback listener) {
        this.listener = listener;
        String selection = "status = 200 or status = 201";
        startQuery(4, null, TransferProvider.TransferUris.CONTENT_URI, PROJECTION_WITH_RESERVE, selection, null, "created DESC, _id");
    }

    /**
     * Token 5 routes to readFiles, which receives one row for each distinct non-empty mac_address.
     * In SQL, AND binds tighter than OR, so the condition reads (status 200 and mac set) or
     * (status 201 and mac set).
     */
    public void loadGroupedByMac(ResultCallback listener) {
        this.listener = listener;
        // The selection closes the WHERE clause itself so that a GROUP BY can be appended
        String selection = "status = 200 And mac_address != '' or status = 201 And mac_address != '') GROUP BY (mac_address";
        startQuery(5, null, TransferProvider.TransferUris.CONTENT_URI, PROJECTION, selection, null, "created DESC, _id");
    }

    /**
     * Same token and reader as loadCompleted, limited to one mac_address. The mac is bound as an
     * argument, so its characters never become part of the SQL text.
     */
    public void loadByMac(ResultCallback listener, String mac) {
        this.listener = listener;

        String selection = "(status = 200 or status = 201) AND mac_address = ?";
        startQuery(4, null, TransferProvider.TransferUris.CONTENT_URI, PROJECTION_WITH_RESERVE, selection, new String[]{mac}, "created DESC, _id");
    }


    /**
     * The listener stays null until a load method runs, and every reader checks for that before
     * reporting, except readItems on a null cursor and the background path.
     */
    public TransferRecordQuery(Context context) {
        super(context);
        this.context = context;
        groups = new ArrayList<>();
    }

    /**
     * Each branch's reader owns the cursor and closes it. Any token not listed here, for example
     * 3, falls to readGroups.
     */
    @Override
    public void onQueryComplete(final int token, Object cookie, final Cursor cursor) {

        if (token == 2) {
            readItems(cursor);
        } else if (token == 1 || token == 0) {
            // When the query finishes after cancellation, the cursor is closed here and no
            // callback fires at all.
            if (!cancelled) {
                // The loop for tokens 0 and 1 can block on APK checks and on a sleep, so it runs
                // on a fresh thread instead of the thread that delivered the cursor.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        processCursorInBackground(token, cursor);
                    }
                }).start();
            } else if (cursor != null) {
                cursor.close();
            }
        } else if (token == 4) {
            readFilesGroupedByTime(cursor);
        } else if (token == 5) {
            readFiles(cursor);
        } else if (token == 6) {
            groupByDate(cursor);
        } else if (token == 7) {
            groupBatchesByDate(cursor);
        } else {
            readGroups(cursor);
        }
    }

    /**
     * Builds a flat list of FileChild beans, expands each type 17 row into the entries of its JSON
     * array, and then splits the list into FileGroup runs of the same calendar day. Only
     * neighbouring rows are merged, so the cursor must be ordered by created time for each day to
     * form a single group.
     */
    private void groupBatchesByDate(Cursor cursor) {
        if (cursor != null) {
            SimpleDateFormat monDayYearFormat = new SimpleDateFormat("MM dd,yyyy");
            List<FileChild> children = new ArrayList<>();
            while (cursor.moveToNext()) {
                FileChild file = new FileChild();
                file.id = cursor.getString(0);
                file.name = cursor.getString(2);
                file.createdTime = cursor.getString(8);
                file.size = cursor.getLong(7);
                file.path = cursor.getString(10);
                file.fileType = cursor.getInt(5);
                // A type 17 row is not listed itself. Its entries take its place, and if column 14
                // is empty the row contributes nothing.
                if (file.fileType == 17) {
                    String batchFilesStr = cursor.getString(14);
                    if (!TextUtils.isEmpty(batchFilesStr)) {
                        // The row's _id, not its packet_id, becomes the parentId of each entry.
                        List<FileChild> filesInBatch = parseBatchChildren(batchFilesStr, file.createdTime, file.name, file.id);
                        children.addAll(filesInBatch);
                    }
                    continue;
                } else {
                    children.add(file);
                }

            }
            cursor.close();
            List<FileGroup> groups = new ArrayList<>();
            String nowTimeKey = "";
            String lastTimeKey = "";
            FileGroup fileGroup = new FileGroup();
            // Empty cursor: the loop never runs, and an empty group list is reported.
            int size = children.size();
            for (int i = 0; i < size; i++) {
                FileChild file = children.get(i);
                // A single child still gets a group keyed by its raw created string.
                if (size == 1) {
                    fileGroup.groupId = file.createdTime;
                    fileGroup.children.add(file);
                    groups.add(fileGroup);
                    break;
                } else if (i == 0) {
                    fileGroup.groupId = file.createdTime;
                    fileGroup.children.add(file);
                    groups.add(fileGroup);
                    continue;
                }
                // Days are compared in MM dd,yyyy form, while groupId keeps the raw millisecond
                // string of the group's first child. A created value that is not numeric makes
                // Long.parseLong throw NumberFormatException, and nothing here catches it.
                nowTimeKey = monDayYearFormat.format(new Date(Long.parseLong(file.createdTime)));
                lastTimeKey = monDayYearFormat.format(new Date(Long.parseLong(children.get(i - 1).createdTime)));
                // Example: children created on days A, A and B give the groups [c0, c1] and [c2],
                // keyed by the created strings of c0 and c2.
                if (TextUtils.equals(nowTimeKey, lastTimeKey)) {
                    fileGroup.children.add(file);
                } else if (!TextUtils.equals(nowTimeKey, lastTimeKey)) {
                    fileGroup = new FileGroup();
                    fileGroup.groupId = file.createdTime;
                    fileGroup.children.add(file);
                    groups.add(fileGroup);
                }
            }
            if (listener != null) {
                listener.onResult(groups, null);
            }
        } else {
            if (listener != null) {
                listener.onError("cursor can not null");
            }
        }

    }

    /**
     * Turns one row's JSON array into FileChild beans. Text that fails to parse is logged and
     * yields an empty list, and array elements that are not objects are skipped.
     */
    private List<FileChild> parseBatchChildren(String dataJson, String createdTime, String fileName, String packetId) {
        List<FileChild> children = new ArrayList<>();
        JSONArray filesArray = null;
        try {
            filesArray = new JSONArray(dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (filesArray != null) {
            int size = filesArray.length();
            for (int ii = 0; ii < size; ii++) {
                JSONObject fileJson = filesArray.optJSONObject(ii);
                if (fileJson != null) {
                    FileChild fileInBatch = new FileChild();
                    fileInBatch.parseJson(fileJson, fileName);
                    // The id combines name, created time and array index. For name x, created 500
                    // and index 2 it is x5002, so entries of one row never share an id.
                    fileInBatch.id = fileName + createdTime + ii;
                    fileInBatch.parentId = packetId;
                    // Every entry points at the same list object, so after the loop each entry's
                    // siblings holds all entries of the row, itself included.
                    fileInBatch.siblings = children;
                    // Both id and createdTime are set after parseJson, so the row's values replace
                    // anything parseJson assigned to them. They also place the entries in the
                    // parent row's day group.
                    fileInBatch.createdTime = createdTime;

                    children.add(fileInBatch);
                }
            }
        }
        return children;
    }

    /**
     * Same day grouping as groupBatchesByDate, but without the type 17 expansion. It reads only
     * columns 0 to 10, so it works with either projection.
     */
    private void groupByDate(Cursor cursor) {
        if (cursor != null) {
            SimpleDateFormat monDayYearFormat = new SimpleDateFormat("MM dd,yyyy");
            List<FileChild> children = new ArrayList<>();
            while (cursor.moveToNext()) {
                FileChild file = new FileChild();
                file.id = cursor.getString(0);
                file.name = cursor.getString(2);
                file.createdTime = cursor.getString(8);
                file.size = cursor.getLong(7);
                file.path = cursor.getString(10);
                file.fileType = cursor.getInt(5);
                children.add(file);
            }
            cursor.close();
            List<FileGroup> groups = new ArrayList<>();
            String nowTimeKey = "";
            String lastTimeKey = "";
            FileGroup fileGroup = new FileGroup();
            int size = children.size();
            for (int i = 0; i < size; i++) {
                FileChild file = children.get(i);
                if (size == 1) {
                    fileGroup.groupId = file.createdTime;
                    fileGroup.children.add(file);
                    groups.add(fileGroup);
                    break;
                } else if (i == 0) {
                    fileGroup.groupId = file.createdTime;
                    fileGroup.children.add(file);
                    groups.add(fileGroup);
                    continue;
                }
                nowTimeKey = monDayYearFormat.format(new Date(Long.parseLong(file.createdTime)));
                lastTimeKey = monDayYearFormat.format(new Date(Long.parseLong(children.get(i - 1).createdTime)));
                if (TextUtils.equals(nowTimeKey, lastTimeKey)) {
                    fileGroup.children.add(file);
                } else if (!TextUtils.equals(nowTimeKey, lastTimeKey)) {
                    fileGroup = new FileGroup();
                    fileGroup.groupId = file.createdTime;
                    fileGroup.children.add(file);
                    groups.add(fileGroup);
                }
            }
            if (listener != null) {
                listener.onResult(groups, null);
            }
        } else {
            if (listener != null) {
                listener.onError("cursor can not null");
            }
        }
    }

    /**
     * Builds bare TransferFile summaries (packet, time, type, status, friend, mac) in cursor
     * order. For token 5 that is one entry per device address.
     */
    private void readFiles(Cursor cursor) {

        if (cursor != null) {

            List<TransferFile> files = new ArrayList<>();

            while (cursor.moveToNext()) {

                TransferFile file = new TransferFile();

                file.packet_id = cursor.getLong(1);
                file.createdTime = cursor.getString(8);
                file.fileType = cursor.getInt(5);
                file.status = cursor.getInt(6);
                file.friend = cursor.getString(4);
                file.macAddress = cursor.getString(12);
                files.add(file);

            }
            cursor.close();

            if (listener != null) {
                listener.onResult(files, null);
            }
        } else {
            if (listener != null) {
                listener.onError("cursor can not null");
            }
        }

    }

    /**
     * Reads full TransferFile beans and splits them into runs of identical created strings. It
     * also marks showCreatedTime on the first file and on each file whose calendar day differs
     * from the previous file's.
     */
    private void readFilesGroupedByTime(Cursor cursor) {

        if (cursor != null) {

            List<TransferFile> files = new ArrayList<>();
            SimpleDateFormat monDayYearFormat = new SimpleDateFormat("MM dd,yyyy");

            while (cursor.moveToNext()) {

                TransferFile file = new TransferFile();

                file.packet_id = cursor.getLong(1);
                file.createdTime = cursor.getString(8);
                file.name = cursor.getString(2);
                file.isSend = cursor.getInt(3);
                file.fileType = cursor.getInt(5);
                file.status = cursor.getInt(6);
                file.fileSize = cursor.getLong(7);
                file.wholeStatus = cursor.getInt(11);
                // srcPath is filled from column 10, localpath, and column 13 is not read.
                file.srcPath = cursor.getString(10);
                file.friend = cursor.getString(4);
                file.macAddress = cursor.getString(12);
                // Column 14 exists only in PROJECTION_WITH_RESERVE, which both token 4 load
                // methods use.
                if (file.fileType == 17) {
                    file.batchPicJsonStr = cursor.getString(14);
                }
                files.add(file);
            }
            cursor.close();

            List<TransferFile> filesInSameDay = new ArrayList<>();
            List<List<TransferFile>> result = new ArrayList<>();
            int size = files.size();
            for (int index = 0; index < size; index++) {

                TransferFile file = files.get(index);
                // With a single row, the list created above is replaced, and the one run is added
                // before the break.
                if (size == 1) {
                    filesInSameDay = new ArrayList<>();
                    file.showCreatedTime = true;
                    filesInSameDay.add(file);
                    result.add(filesInSameDay);
                    break;
                } else if (index == 0) {
                    file.showCreatedTime = true;
                    filesInSameDay.add(file);
                } else if (TextUtils.equals(file.createdTime, (files.get(index - 1).createdTime))) {
                    filesInSameDay.add(file);
                } else if (!TextUtils.equals(file.createdTime, (files.get(index - 1).createdTime))) {
                    result.add(filesInSameDay);
                    filesInSameDay = new ArrayList<>();
                    filesInSameDay.add(file);
                }

                // The last run is never closed by a following mismatch, so it is added here.
                // Example: times 900, 900, 800 give [f0, f1] when index 2 arrives and [f2] at the
                // end.
                if (index == size - 1) {
                    result.add(filesInSameDay);
                }

                if (index != 0) {
                    // Independent of the run split: a new day only sets the flag. Files within one
                    // day but in a new run keep showCreatedTime false.
                    String dayFormatted = monDayYearFormat.format(new Date(Long.parseLong(file.createdTime)));
                    String lastDayFormatted = monDayYearFormat.format(new Date(Long.parseLong(files.get(index - 1).createdTime)));
                    if (!TextUtils.equals(dayFormatted, lastDayFormatted)) {
                        file.showCreatedTime = true;
                        continue;
                    }
                }
            }
            if (listener != null) {
                listener.onResult(result, null);
            }
        } else {
            if (listener != null) {
                listener.onError("cursor can not null");
            }
        }

    }

    /**
     * Places all rows of this cursor into one TransferGroup keyed by the day of the first row, and
     * merges it into the groups field, which keeps earlier results.
     */
    private void readGroups(Cursor cursor) {

        if (cursor != null) {
            try {
                if (groups == null) {
                    groups = new ArrayList<>();
                }

                TransferGroup lastGroup = new TransferGroup("");

                List<TransferItem> items = new ArrayList<>();
                while (cursor.moveToNext()) {
                    TransferItem item = new TransferItem();
                    item.id = cursor.getLong(0);
                    item.createdTime = cursor.getLong(8);
                    item.thumbPath = formatDate(item.createdTime);
                    item.friend = cursor.getString(4);
                    item.fileName = cursor.getString(2);
                    item.fileSize = cursor.getLong(7);
                    item.transferPosition = cursor.getLong(9);
                    item.fileType = cursor.getInt(5);
                    item.wholeStatus = cursor.getInt(11);
                    item.status = cursor.getInt(6);
                    item.localPath = cursor.getString(10);
                    item.packetId = cursor.getLong(1);
                    item.macAddress = cursor.getString(12);
                    item.isSend = cursor.getInt(3);
                    item.cursorPosition = cursor.getPosition();
                    items.add(item);

                }
                // Example: groups holds G1 with id D. If the first new item is on day D, the items
                // are inserted ahead of G1's items. If it is on day E, a new group titled 2 with
                // id E is appended.
                if (groups.size() > 0 && items.size() > 0) {
                    // Prepend the items to the first group when it has the same date

                    if (TextUtils.equals(groups.get(0).id, items.get(0).thumbPath)) {
                        groups.get(0).items.addAll(0, items);

                    } else {
                        // The title is the group's 1-based position in the list at the time it is
                        // added.
                        lastGroup.title = "" + (groups.size() + 1);
                        lastGroup.id = items.get(0).thumbPath;
                        lastGroup.items.addAll(items);
                        groups.add(lastGroup);
                    }
                } else if (items.size() > 0) {
                    lastGroup.title = "" + (groups.size() + 1);
                    lastGroup.id = items.get(0).thumbPath;
                    lastGroup.items.addAll(items);
                    groups.add(lastGroup);
                }


                // An empty cursor adds nothing and reports the existing groups unchanged.
                if (listener != null) {
                    listener.onResult(groups, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onError(e.toString());
                }
            } finally {
                cursor.close();
            }

        } else {
            if (listener != null) {
                listener.onError("cursor can not null");
            }
        }
    }


    /**
     * Token 2: returns every row as a TransferItem, in cursor order and ungrouped. cursorPosition
     * records the row's index in the cursor.
     */
    private void readItems(Cursor cursor) {
        if (cursor != null) {
            try {
                List<TransferItem> allItems = new ArrayList<>();
                while (cursor.moveToNext()) {
                    TransferItem item = new TransferItem();
                    item.id = cursor.getLong(0);
                    item.createdTime = cursor.getLong(8);
                    item.thumbPath = formatDate(item.createdTime);
                    item.friend = cursor.getString(4);
                    item.fileName = cursor.getString(2);
                    item.fileSize = cursor.getLong(7);
                    item.transferPosition = cursor.getLong(9);
                    item.fileType = cursor.getInt(5);
                    item.wholeStatus = cursor.getInt(11);
                    item.status = cursor.getInt(6);
                    item.localPath = cursor.getString(10);
                    item.packetId = cursor.getLong(1);
                    item.macAddress = cursor.getString(12);
                    item.isSend = cursor.getInt(3);
                    // For type 17 rows, batchCount is the length of the JSON array in column 14,
                    // or 1 when that text does not parse as an array.
                    if (item.fileType == 17) {
                        String data = cursor.getString(14);
                        JSONArray filesArray = null;
                        try {
                            filesArray = new JSONArray(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (filesArray != null) {
                            item.batchCount = filesArray.length();
                        } else {
                            item.batchCount = 1;
                        }
                    }
                    item.cursorPosition = cursor.getPosition();
                    allItems.add(item);
                }

                if (listener != null) {
                    listener.onResult(allItems, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onError(e.toString());
                }
            } finally {
                cursor.close();
            }

        } else {
            listener.onError("cursor can not null");
        }
    }

    /**
     * Runs on its own thread for tokens 0 and 1. It reads items until the cursor ends or cancelled
     * is set, splits them into day groups with titles and per-day counters for type 17 items,
     * waits for queued APK checks, and posts groups to the UI thread. context must be an Activity,
     * because every exit casts it to one.
     */
    private void processCursorInBackground(int token, Cursor cursor) {

        if (cursor != null) {
            try {
                if (groups == null) {
                    groups = new ArrayList<>();
                }
                // Cleared so each run rebuilds the groups from this cursor alone.
                groups.clear();

                List<TransferItem> allItems = new ArrayList<>();
                boolean apkChecked = false;
                long apkCheckTime = 0l;
                while (cursor.moveToNext() && !cancelled) {
                    TransferItem item = new TransferItem();
                    item.id = cursor.getLong(0);
                    item.createdTime = cursor.getLong(8);
                    item.thumbPath = formatDate(item.createdTime);
                    item.friend = cursor.getString(4);
                    item.fileName = cursor.getString(2);
                    item.fileSize = cursor.getLong(7);
                    item.transferPosition = cursor.getLong(9);
                    item.fileType = cursor.getInt(5);
                    item.wholeStatus = cursor.getInt(11);
                    item.status = cursor.getInt(6);
                    item.localPath = cursor.getString(10);
                    item.packetId = cursor.getLong(1);
                    item.macAddress = cursor.getString(12);
                    item.isSend = cursor.getInt(3);
                    item.cursorPosition = cursor.getPosition();
                    // position 1 means the file at localPath is installed and 2 means it is not.
                    // Only the first APK is settled before delivery; the rest fill in whenever the
                    // runner reaches them.
                    if (item.fileType == BaseDataBean.FLAG_APK) {
                        if (!apkChecked) {
                            // The first APK is checked inline to measure how long a check takes
                            apkChecked = true;
                            long now = System.currentTimeMillis();
                            if (ApkUtils.isApkInstalled(item.localPath, context)) {
                                item.position = 1;
                            } else {
                                item.position = 2;
                            }
                            apkCheckTime = System.currentTimeMillis() - now;
                        } else {
                            if (!cancelled) {
                                taskRunner.enqueue(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ApkUtils.isApkInstalled(item.localPath, context)) {
                                            item.position = 1;
                                        } else {
                                            item.position = 2;
                                        }
                                    }
                                });
                            }
                        }
                    } else if (item.fileType == 17) {
                        String data = cursor.getString(14);
                        // Text that does not parse throws JSONException. It escapes this loop to
                        // the catch below, which delivers groups as they stand; they were cleared
                        // above and no grouping has run yet.
                        JSONArray filesArray = new JSONArray(data);
                        if (filesArray == null) {
                            continue;
                        }
                        int size = filesArray.length();
                        for (int ii = 0; ii < size; ii++) {
                            JSONObject fileJson = filesArray.optJSONObject(ii);
                            if (fileJson != null) {
                                TransferFile file;
                                // Each element becomes a TransferFile, or a BatchTransferFile when
                                // its own fileType is 17. A missing fileType counts as 7.
                                int fileType = fileJson.optInt("fileType", 7);
                                if (fileType == 17) {
                                    file = new BatchTransferFile(fileJson);
                                } else {
                                    file = new TransferFile(fileJson);
                                }

                                item.files.add(file);
                            }
                        }
                    }

                    allItems.add(item);

                }

                TransferGroup lastGroup = new TransferGroup("");
                TransferGroup nowGroup = new TransferGroup("");

                int needUploadToServerCount = 0;

                // Items are grouped by consecutive thumbPath day keys, and a group is added when
                // the next day starts or at the last item. Example: days A, A, B, B give G1 titled
                // 2 holding items 0 and 1, and G2 titled 3 holding items 2 and 3. Days A, B give
                // G1 titled 1 and G2 titled 2.
                if (allItems.size() > 0) {
                    for (int index = 0; index <= allItems.size(); index++) {
                        // A single item forms one group titled 0, and a type 17 item in it gets
                        // batchIndex 1.
                        if (allItems.size() == 1) {
                            TransferItem file = allItems.get(index);
                            if (file.fileType == 17) {
                                file.batchIndex = needUploadToServerCount + 1;
                            }
                            nowGroup.title = "" + index;
                            nowGroup.id = file.thumbPath;
                            nowGroup.items.add(file);
                            groups.add(nowGroup);
                            break;
                        }
                        TransferItem file = allItems.get(index);

                        // The last item is handled entirely here and the loop breaks, so index
                        // never reaches size. That is why the middle branch below excludes the
                        // last index.
                        if (index == allItems.size() - 1) {
                            if (file.fileType == 17) {
                                // batchIndex numbers type 17 items within their day, starting at
                                // 1. The last item continues the current day's count or starts
                                // again at 1 on a new day.
                                file.batchIndex = file.thumbPath.equals(allItems.get(index - 1).thumbPath) ? needUploadToServerCount + 1 : 1;
                            }

                            if (lastGroup != null) {
                                nowGroup.title = "" + index;
                                // lastGroup is the group still being filled, because every
                                // iteration sets it to nowGroup, so adding it here closes the
                                // final run.
                                groups.add(lastGroup);
                                if (file.thumbPath.equals(allItems.get(index - 1).thumbPath)) {
                                    lastGroup.items.add(file);
                                } else {
                                    lastGroup = new TransferGroup("");
                                    lastGroup.id = file.thumbPath;
                                    lastGroup.items.add(file);
                                    lastGroup.title = "" + (index + 1);
                                    groups.add(lastGroup);
                                }
                                break;
                            }
                        } else if (index != 0 && index < allItems.size() - 1
                                && !file.thumbPath.equals(allItems.get(index - 1).thumbPath)) {
                            if (lastGroup != null) {
                                lastGroup.title = "" + index;
                                groups.add(lastGroup);
                            }
                            nowGroup = new TransferGroup("");
                            needUploadToServerCount = 0;
                        }
                        nowGroup.id = file.thumbPath;
                        nowGroup.items.add(file);

                        if (file.fileType == 17) {
                            needUploadToServerCount++;
                            file.batchIndex = needUploadToServerCount;
                        }
                        lastGroup = nowGroup;
                    }
                }

                // The wait grows with the duration of the first APK check and with the number of
                // pending tasks. Example: a 10 ms check and 20 pending tasks give 10 * 20 / 5 +
                // 200 = 240 ms. The 200 ms floor applies even when there were no APKs.
                Thread.sleep(apkCheckTime * taskRunner.getPendingCount() / 5 + 200);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(groups, null);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(groups, null);
                    }
                });
            } finally {
                cursor.close();
            }

        } else {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onError("cursor can not null");
                }
            });
        }
    }

    /**
     * Gives the yyyy.MM.dd day key for a millisecond time, using the shared dayFormat. The boxed
     * parameter is unboxed to build the Date.
     */
    private String formatDate(@NonNull Long time) {
        Date date = new Date(time);
        return dayFormat.format(date);
    }

    /**
     * Synchronously deletes every row whose status is neither 200 nor 201, and returns the number
     * of rows removed.
     */
    public int deleteCompleted() {
        ContentResolver resolver = context.getContentResolver();
        String selection = "status != 200 and status != 201";

        return resolver.delete(TransferProvider.TransferUris.CONTENT_URI, selection, null);

    }

    /**
     * Counts rows whose packet_id lies strictly between start and end, because both bounds are
     * exclusive. The two longs are joined into the SQL text. Full PROJECTION rows are loaded only
     * to be counted, and the result is 0 when the query returns no cursor.
     */
    public int countInPacketRange(long start, long end) {
        String selection = "packet_id > " + start + " And packet_id < " + end;

        Cursor cursor = context.getContentResolver().query(TransferProvider.TransferUris.CONTENT_URI, PROJECTION, selection, null, "created DESC, _id");
        int totalCount = 0;
        if (cursor != null) {
            totalCount = cursor.getCount();
            cursor.close();
        }
        return totalCount;
    }

    /**
     * Synchronous count of rows with status 201, or 0 when the query returns no cursor.
     */
    public int countWaiting() {
        String selection = "status = 201";

        Cursor cursor = context.getContentResolver().query(TransferProvider.TransferUris.CONTENT_URI, PROJECTION, selection, null, "created DESC, _id");
        int totalCount = 0;
        if (cursor != null) {
            totalCount = cursor.getCount();
            cursor.close();
        }
        return totalCount;
    }

    // Total size of the files with status 200 or 201
    public long sumFileSize() {
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(TransferProvider.TransferUris.CONTENT_URI);
        // The provider must run in this process, because its local instance is cast to
        // TransferProvider so the sum can run as raw SQL on its database, against the conversation
        // table.
        Cursor cursor = ((TransferProvider) client.getLocalContentProvider()).getDatabase().rawQuery("SELECT sum(file_size) FROM conversation WHERE status = 200 or status = 201", null);
        cursor.moveToFirst();
        long sum = cursor.getLong(0);
        cursor.close();
        cursor.deactivate();
        client.release();
        return sum;
    }

    // Fills the status 201 count and, if each of the last three days has records, the total file size
    public boolean hasRecentDays(long[] result) {
        Long[][] periods = new Long[3][2];
        boolean[] periodHasPkt = new boolean[4];
        result[0] = countWaiting();
        periodHasPkt[3] = result[0] >= 100L;
        if (periodHasPkt[3]) {
            boolean hasRecentDays = true;
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The three windows are today, yesterday and the day before, each running from the
            // start to the end of its day in milliseconds. Stepping back one day from an end of
            // day before calling toStartOfDay gives the previous day's window.
            CalendarUtils.toStartOfDay(calendar);
            periods[0][0] = calendar.getTime().getTime();// start time
            CalendarUtils.toEndOfDay(calendar);
            periods[0][1] = calendar.getTime().getTime();// end time
            calendar.add(Calendar.DATE, -1);
            CalendarUtils.toStartOfDay(calendar);
            periods[1][0] = calendar.getTime().getTime();// start time
            CalendarUtils.toEndOfDay(calendar);
            periods[1][1] = calendar.getTime().getTime();// end time
            calendar.add(Calendar.DATE, -1);
            CalendarUtils.toStartOfDay(calendar);
            periods[2][0] = calendar.getTime().getTime();// start time
            CalendarUtils.toEndOfDay(calendar);
            periods[2][1] = calendar.getTime().getTime();// end time
            // Day boundaries in milliseconds are compared with packet_id, and countInPacketRange
            // excludes both ends of each window.
            periodHasPkt[0] = countInPacketRange(periods[0][0], periods[0][1]) > 0;
            periodHasPkt[1] = countInPacketRange(periods[1][0], periods[1][1]) > 0;
            periodHasPkt[2] = countInPacketRange(periods[2][0], periods[2][1]) > 0;
            // Only the three day flags are checked. The threshold flag in slot 3 was already
            // required above.
            for (int ii = 0, jj = periods.length; ii < jj; ii++) {
                if (!periodHasPkt[ii]) {
                    hasRecentDays = false;
                    break;
                }
            }
            if (hasRecentDays) {
                result[1] = sumFileSize();
            }
            return hasRecentDays;
        }
        return false;
    }

    /**
     * A createdTime of 0 returns 0 without querying. Otherwise it counts rows with status 200 or
     * 201 created strictly after that time. The same value is bound twice, once for each
     * placeholder.
     */
    public static int countCreatedAfter(Context context, long createdTime) {
        if (createdTime != 0) {

            String selection = "(status = 200 AND created > ? ) or (status = 201 AND created > ? )";

            Cursor cursor = context.getApplicationContext().getContentResolver().query(TransferProvider.TransferUris.CONTENT_URI, PROJECTION,
                    selection, new String[]{createdTime + "", createdTime + ""}, "created DESC, _id");

            if (cursor != null) {
                int totalCount = cursor.getCount();
                cursor.close();
                return totalCount;
            }

        }
        return 0;
    }

    /**
     * Deletes rows whose created value equals the given string. A null or empty argument deletes
     * nothing and returns 0.
     */
    public static int deleteCreatedAt(Context context, String createdAt) {
        if (TextUtils.isEmpty(createdAt)) {
            return 0;
        } else {
            String selectionStr = "created=?";
            return context.getContentResolver().delete(TransferProvider.TransferUris.CONTENT_URI, selectionStr, new String[]{createdAt});
        }
    }

    /**
     * Deletes every row for one device address, whatever its status. A null or empty mac deletes
     * nothing and returns 0.
     */
    public static int deleteByMac(Context context, String mac) {
        if (TextUtils.isEmpty(mac)) {
            return 0;
        } else {
            String selectionStr = "mac_address=?";
            return context.getContentResolver().delete(TransferProvider.TransferUris.CONTENT_URI, selectionStr, new String[]{mac});
        }
    }
}
