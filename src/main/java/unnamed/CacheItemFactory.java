package unnamed;

import android.content.Context;
import android.database.Cursor;

/**
 * Makes a cache rule from a row of cache_table. The path is stored encrypted and is read with the
 * cache provider's key; a row that doesn't decrypt gives a rule without a path, which the checker
 * skips.
 */
public class CacheItemFactory {

    public static CacheItem fromCursor(Context context, Cursor cursor) {
        CacheItem item = new CacheItem();
        item.setPackageName(cursor.getString(cursor.getColumnIndex("pkg_name")));
        item.setTextId(cursor.getString(cursor.getColumnIndex("text_id")));
        item.setResultLevel(cursor.getInt(cursor.getColumnIndex("type")));
        byte[] path = cursor.getBlob(cursor.getColumnIndex("path"));
        try {
            byte[] decrypted = CacheDataProvider.decrypt(CacheDataProvider.getInstance(context).getKey(), path);
            item.setPathId(new String(decrypted, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }
}
