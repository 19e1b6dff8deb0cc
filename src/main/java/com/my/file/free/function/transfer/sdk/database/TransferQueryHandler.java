package com.my.file.free.function.transfer.sdk.database;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

/**
 * Runs record queries off the main thread and hands each cursor to the listener on the thread
 * that created the handler.
 */
public class TransferQueryHandler extends AsyncQueryHandler {

    public interface CursorLoadListener {
        void onQueryComplete(int token, Object cookie, Cursor cursor);
    }

    private final CursorLoadListener listener;

    public TransferQueryHandler(ContentResolver resolver, CursorLoadListener listener) {
        super(resolver);
        this.listener = listener;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        if (listener != null) {
            listener.onQueryComplete(token, cookie, cursor);
        } else if (cursor != null) {
            cursor.close();
        }
    }
}
