/*
 * Exposes one table, doc_file_table, through the ContentProvider interface by mapping URIs onto a
 * DatabaseHelper. A static UriMatcher sorts each URI into the whole-table form or a numbered-row
 * form. getType answers for both forms, while query, insert, delete and update act only on the
 * whole-table form and throw IllegalArgumentException for anything else. The helper is built in
 * onCreate and is shared by every operation. A DatabaseException from a write is caught and
 * becomes a null URI or a -1 count instead of reaching the caller.
 */
package com.my.file.free.database.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.my.file.free.database.DatabaseException;
import com.my.file.free.database.DatabaseHelper;

/**
 * content provider
 */

public class DocFileContentProvider extends ContentProvider {

    private static final String AUTHORITY = "com.my.file.free.database.contentprovider.DocFileContentProvider";
    /**
     * Assigned in onCreate; every query and write goes through it, so none of them may run before
     * onCreate has set it.
     */
    private DatabaseHelper database;

    /**
     * The matcher starts from NO_MATCH, so a URI that fits neither pattern matches nothing and
     * lands in each method's default branch.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int TABLE_DIR = 1;
    private static final int TABLE_ITEM = 2;

    static {
        uriMatcher.addURI(AUTHORITY, "doc_file_table", TABLE_DIR);
        // "#" matches only a numeric segment, so doc_file_table/12 becomes TABLE_ITEM while
        // doc_file_table/abc matches nothing.
        uriMatcher.addURI(AUTHORITY, "doc_file_table/#", TABLE_ITEM);
    }


    @Override
    public boolean onCreate() {
        // The helper is kept for the provider's lifetime and is never closed in this class.
        database = new DatabaseHelper(getContext());
        return true;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        String result;
        // For example, doc_file_table gives the dir type and doc_file_table/3 gives the item type.
        switch (uriMatcher.match(uri)) {

            case TABLE_DIR:
                result = "vnd.android.cursor.dir/doc_file_table";
                break;
            case TABLE_ITEM:
                result = "vnd.android.cursor.item/doc_file_table";
                break;
            default:
                throw new IllegalArgumentException("this is unknown uri:" + uri);
        }
        return result;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        // Only the whole-table URI is served; a row URI such as doc_file_table/5 passes getType
        // but throws here, so callers filter rows through selection and selectionArgs instead.
        switch (uriMatcher.match(uri)) {
            case TABLE_DIR:
                // The helper's cursor is returned as is, without wrapping.
                cursor = database.query("doc_file_table", projection, selection, selectionArgs, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("this is unknown uri:" + uri);
        }
        return cursor;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, CancellationSignal cancellationSignal) {
        Cursor cursor = null;
        switch (uriMatcher.match(uri)) {
            case TABLE_DIR:
                // Same path as the overload above; the cancellation signal is not passed to the
                // helper.
                cursor = database.query("doc_file_table", projection, selection, selectionArgs, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("this is unknown uri:" + uri);
        }
        return cursor;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        long rowId = 0;
        switch (uriMatcher.match(uri)) {
            case TABLE_DIR:
                // If DatabaseException is thrown, it is printed and null is returned.
                try {
                    // On success the new row id is appended to the request URI, so id 7 yields
                    // doc_file_table/7, which is the TABLE_ITEM form.
                    rowId = database.insert("doc_file_table", values);
                } catch (DatabaseException e) {
                    e.printStackTrace();
                    return null;
                }
                break;
            default:
                throw new IllegalArgumentException("this is unknown uri:" + uri);
        }
        // A failed insert returns null above, so only a successful insert reaches here.
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // This starts at 0 and is always overwritten, either by the helper's count or by -1 in the
        // catch.
        int affectedRows = 0;
        switch (uriMatcher.match(uri)) {
            case TABLE_DIR:
                try {
                    // On DatabaseException -1 is returned, so callers can tell it apart from no
                    // matching rows.
                    affectedRows = database.delete("doc_file_table", selection, selectionArgs);
                } catch (DatabaseException e) {
                    e.printStackTrace();
                    affectedRows = -1;
                }
                break;
            default:
                throw new IllegalArgumentException("this is unknown uri:" + uri);
        }
        return affectedRows;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Starting at -1 means a DatabaseException leaves -1, the same failure value delete uses;
        // a successful call replaces it with the helper's count.
        int affectedRows = -1;
        switch (uriMatcher.match(uri)) {
            case TABLE_DIR:
                try {
                    affectedRows = database.update("doc_file_table", values, selection, selectionArgs);
                } catch (DatabaseException e) {
                    // Nothing is assigned here, so the -1 set at the start is what gets returned.
                    e.printStackTrace();
                }
                break;
            default:
                throw new IllegalArgumentException("this is unknown uri:" + uri);
        }
        return affectedRows;
    }
}
