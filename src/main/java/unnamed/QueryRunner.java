/*
 * Base class for asynchronous content queries. The constructor builds a TransferQueryHandler over
 * the context's ContentResolver with this object as its CursorLoadListener, and `startQuery`
 * records the token and forwards every argument to that handler.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.my.file.free.function.transfer.sdk.database.TransferQueryHandler;

public abstract class QueryRunner implements TransferQueryHandler.CursorLoadListener {
    private TransferQueryHandler queryHandler;
    private int queryToken;

    public QueryRunner(Context context) {
        queryHandler = new TransferQueryHandler(context.getContentResolver(), this);
    }

    public void startQuery(int token, Object cookie, Uri uri, String[] projection, String selection, String[] selectionArgs, String orderBy) {
        if (queryHandler != null) {
            queryToken = token;
            queryHandler.startQuery(queryToken, cookie, uri, projection, selection, selectionArgs, orderBy);
        }
    }
}
