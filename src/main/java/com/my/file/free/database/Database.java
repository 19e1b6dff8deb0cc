/*
 * Wraps the SQLiteOpenHelper calls for the app's databases. Reads catch a RuntimeException, log it
 * and return null. Single writes and the two batch writes turn such an exception into the checked
 * DatabaseException. The batch methods open the writable database first, then run each operation
 * in one transaction that commits only when the loop ends without error.
 */
package com.my.file.free.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.List;

import unnamed.QueryOperation;
import unnamed.TableOperation;

/**
 * The operations on a database: reads give null when the query fails, writes throw
 * DatabaseException. The batch writes run in one transaction: all or nothing.
 */
public abstract class Database extends BaseDatabase {

    private static final String TAG = "Database";

    public Database(Context context, String name, int version) {
        super(context, name, version);
    }

    /**
     * Opening the database or running the query can throw, so callers must check for null and
     * close any cursor they get.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        try {
            return getReadableDatabase().query(table, columns, selection, selectionArgs, null, null, orderBy);
        } catch (RuntimeException e) {
            Log.w(TAG, "query " + table + " failed", e);
            return null;
        }
    }

    /**
     * Takes the same arguments and gives the same result as query; it only delegates.
     */
    public Cursor query2(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        return query(table, columns, selection, selectionArgs, orderBy);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return getReadableDatabase().rawQuery(sql, selectionArgs);
        } catch (RuntimeException e) {
            Log.w(TAG, "rawQuery failed: " + sql, e);
            return null;
        }
    }

    /** Returns the new row id. */
    public long insert(String table, ContentValues values) throws DatabaseException {
        try {
            // insertOrThrow raises on a constraint failure instead of returning -1, so a failed
            // insert always reaches the caller as DatabaseException.
            return getWritableDatabase().insertOrThrow(table, null, values);
        } catch (RuntimeException e) {
            throw new DatabaseException(e);
        }
    }

    /** Returns the number of rows updated. */
    public int update(String table, ContentValues values, String selection, String[] selectionArgs)
            throws DatabaseException {
        try {
            // Gives 0, not an error, when the selection matches no row.
            return getWritableDatabase().update(table, values, selection, selectionArgs);
        } catch (RuntimeException e) {
            throw new DatabaseException(e);
        }
    }

    /** Returns the number of rows deleted. */
    public int delete(String table, String selection, String[] selectionArgs) throws DatabaseException {
        try {
            return getWritableDatabase().delete(table, selection, selectionArgs);
        } catch (RuntimeException e) {
            throw new DatabaseException(e);
        }
    }

    public void insertAll(List<? extends TableOperation> operations) throws DatabaseException {
        // Opened before beginTransaction, so a failure to open throws while there is no
        // transaction to end.
        SQLiteDatabase db = openForWrite();
        db.beginTransaction();
        try {
            for (TableOperation operation : operations) {
                db.insertOrThrow(operation.getTableName(), null, operation.getValues());
            }
            // Reached only if every insert succeeded. With an empty list, an empty transaction is
            // committed.
            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            throw new DatabaseException(e);
        } finally {
            // Runs on success and on failure; without the successful mark, endTransaction rolls
            // back every insert of this batch.
            db.endTransaction();
        }
    }

    public void deleteAll(List<? extends QueryOperation> operations) throws DatabaseException {
        SQLiteDatabase db = openForWrite();
        db.beginTransaction();
        try {
            for (QueryOperation operation : operations) {
                // A delete that matches nothing is not an error, and the batch goes on.
                db.delete(operation.getTableName(), operation.getSelection(), operation.getSelectionArgs());
            }
            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            throw new DatabaseException(e);
        } finally {
            db.endTransaction();
        }
    }

    private SQLiteDatabase openForWrite() throws DatabaseException {
        try {
            return getWritableDatabase();
        } catch (RuntimeException e) {
            throw new DatabaseException(e);
        }
    }
}
