/*
 * Serves one SQLite table through a ContentProvider. DatabaseHelper creates the table, and query,
 * insert, update and delete run straight on the writable database. Each change notifies observers
 * of the URI passed in, and query registers that URI on its cursor. applyBatch wraps the base
 * class's handling of each operation in one transaction.
 */
package com.my.file.free.function.transfer.sdk.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.ArrayList;

/**
 * The transfer records: one row per file of each sent or received task (table "conversation").
 * Queries pass their selection inside parentheses, so a selection may close them itself to add a
 * GROUP BY (see TransferRecordQuery.loadGroupedByMac).
 */
public class TransferProvider extends ContentProvider {

    public static final String AUTHORITY = "com.my.file.free.transfer";
    public static final String TABLE = "conversation";

    public static final class TransferUris {
        /**
         * insert returns this URI with the new row id appended.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

        private TransferUris() {
        }
    }

    private static final String DATABASE_NAME = "transfer.db";
    /**
     * Raising this version makes onUpgrade drop the table, losing every record, and then build it
     * anew.
     */
    private static final int DATABASE_VERSION = 1;

    private DatabaseHelper helper;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // position becomes 0 when an insert leaves it out. _id is AUTOINCREMENT, so SQLite
            // never reuses the id of a deleted row.
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "packet_id INTEGER, "
                    + "filename TEXT, "
                    + "is_send INTEGER, "
                    + "friend TEXT, "
                    + "file_type INTEGER, "
                    + "status INTEGER, "
                    + "file_size INTEGER, "
                    + "created INTEGER, "
                    + "position INTEGER DEFAULT 0, "
                    + "localpath TEXT, "
                    + "whole_status INTEGER, "
                    + "mac_address TEXT, "
                    + "srcpath TEXT, "
                    + "reserve_str_one TEXT, "
                    + "last_modified INTEGER)");
            // Indexes packet_id, which speeds up selections that filter on one task's files.
            db.execSQL("CREATE INDEX conversation_packet ON " + TABLE + " (packet_id)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper. SQLiteOpenHelper opens or creates the database file on the first
        // getDatabase call.
        helper = new DatabaseHelper(getContext());
        return true;
    }

    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TABLE);
        Cursor cursor = builder.query(getDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
        // Registering the caller's URI lets observers of that URI learn of later insert, update
        // and delete calls that notify it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + TABLE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = getDatabase().insert(TABLE, null, values);
        // SQLiteDatabase.insert gives -1 on failure. In that case null is returned and no change
        // is notified.
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // The result is built on CONTENT_URI, whatever URI was passed in.
        return ContentUris.withAppendedId(TransferUris.CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Observers are notified even when the count is 0.
        int count = getDatabase().delete(TABLE, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = getDatabase().update(TABLE, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Applies the whole batch in one transaction.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            // The base applyBatch runs each operation against this provider's insert, update and
            // delete, so they all join this transaction. An exception skips
            // setTransactionSuccessful, and every operation is rolled back.
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            // Runs on every path and commits only when the transaction was marked successful.
            db.endTransaction();
        }
    }
}
