/*
 * Exposes the application and notify tables of NotifierDbHelper through a content provider. A
 * static UriMatcher maps one URI per table and operation to a numeric code. query, insert and
 * delete each switch on that code and run the matching SQLite call on a single database handle
 * opened in onCreate. Failures are printed and turned into an empty result rather than thrown to
 * the caller.
 */
package com.my.file.free.function.brightestflashlightpro.ui.setting.selectapp.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;

public class NotifierProvider extends ContentProvider {

    /**
     * The paths contain no wildcard, so a URI such as application_table_name/5 matches nothing,
     * and every operation then returns its empty result.
     */
    private static final UriMatcher uriMatcher;

    /**
     * Opened once in onCreate. It stays null if opening fails, and every method then skips the
     * database entirely.
     */
    private NotifierDbHelper dbHelper = null;
    private SQLiteDatabase database = null;

    // Application table: 106 query, 107 insert, 108 delete.
    // Notify table: 109 query, 110 insert, 111 delete.
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI("com.my.file.free.notifier.provider",
                "application_table_name",
                106);

        uriMatcher.addURI("com.my.file.free.notifier.provider",
                "application_table_name/0",
                107);

        uriMatcher.addURI("com.my.file.free.notifier.provider",
                "application_table_name/1",
                108);


        uriMatcher.addURI("com.my.file.free.notifier.provider",
                "application_notify_table_name",
                109);

        uriMatcher.addURI("com.my.file.free.notifier.provider",
                "application_notify_table_name/0",
                110);

        uriMatcher.addURI("com.my.file.free.notifier.provider",
                "application_notify_table_name/1",
                111);
    }

    @Override
    public boolean onCreate() {

        dbHelper = new NotifierDbHelper(getContext());
        try {
            database = dbHelper.getReadableDatabase();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * synchronized serializes calls on this provider instance, because all of them share one
     * database handle.
     */
    @Override
    public synchronized Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Null is returned for an unmatched URI, a missing database or a failed query.
        Cursor cursor = null;
        if (database != null) {
            try {
                switch (uriMatcher.match(uri)) {
                    case 106:
                        cursor = database.query("application_table_name", projection,
                                selection, selectionArgs, null, null, sortOrder);
                        break;
                    case 109:
                        cursor = database.query("application_notify_table_name", projection,
                                selection, selectionArgs, null, null, sortOrder);
                        break;
                    default:
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cursor;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public synchronized Uri insert(@NonNull Uri uri, ContentValues values) {
        // -1 is SQLiteDatabase.insert's failure value and also the result for unmatched URIs, so
        // both cases return null.
        long rowId = -1;
        if (database != null && values != null) {
            try {
                switch (uriMatcher.match(uri)) {
                    case 107:
                        rowId = database.insert("application_table_name", null, values);
                        break;
                    case 110:
                        rowId = database.insert("application_notify_table_name", null, values);
                        break;
                    default:
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            uri = null;
        }

        // On success the caller's URI comes back as given, with no new row id appended.
        return rowId != -1 ? uri : null;
    }

    @Override
    public synchronized int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // Stays 0 for unmatched URIs or errors. Otherwise it is the number of rows removed, which
        // is every row when selection is null.
        int count = 0;
        if (database != null) {
            try {
                switch (uriMatcher.match(uri)) {
                    case 108:
                        count = database.delete("application_table_name", selection,
                                selectionArgs);
                        break;
                    case 111:
                        count = database.delete("application_notify_table_name", selection,
                                selectionArgs);
                        break;
                    default:
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return count;
    }

    @Override
    public synchronized int update(@NonNull Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int count = 0;
        return count;
    }
}
