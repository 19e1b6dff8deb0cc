/*
 * Keeps one row per package in the permissions table, holding the package's permission names
 * joined by semicolons and integer flags stored as 1 or -1. savePermissions calls hasRecord first
 * and then either inserts a new row or updates the existing one. getPermissions splits the stored
 * text back into an array. Methods are synchronized on the instance and call database directly, so
 * the inherited lock is not taken here.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.my.file.free.database.AppDatabase;
import com.my.file.free.database.DatabaseException;

public class PermissionStore extends DatabaseHelper {

    /**
     * True and false are stored as 1 and -1, which matches the -1 column defaults in the table
     * schema.
     */
    private final int flagTrue = 1;
    private final int flagFalse = -1;

    public PermissionStore(Context context) {
        super(context);
        database = new AppDatabase(context);
    }

    /**
     * Reads is_first_update from the first matching row; false when no row exists, when the value
     * is anything but 1, or when the query fails.
     */
    public synchronized boolean isFirstUpdate(String pkg) {
        boolean isFirst = false;
        Cursor cursor = null;
        try {
            cursor = database.query("ace_fileapp_permissions",
                    new String[]{"is_first_update"}, "pkg_name=?", new String[]{pkg}, null);
            if (cursor != null && cursor.moveToFirst()) {
                isFirst = cursor.getInt(cursor.getColumnIndex("is_first_update")) == flagTrue;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isFirst;
    }

    /**
     * Splits the stored permission text on ";", so "a;b" gives {"a", "b"}. Returns null when no
     * row exists or on any exception, including a null permissions value failing at split.
     */
    public synchronized String[] getPermissions(String pkg) {
        String[] jurs = null;
        Cursor cursor = null;
        try {
            cursor = database.query("ace_fileapp_permissions",
                    null, "pkg_name=?", new String[]{pkg}, null);
            if (cursor != null && cursor.moveToFirst()) {
                String jur = cursor.getString(cursor.getColumnIndex("permissions"));
                jurs = jur.split(";");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return jurs;
    }

    /**
     * True when at least one row matches the package.
     */
    public synchronized boolean hasRecord(String pkg) {
        boolean has = false;
        Cursor cursor = null;
        try {
            cursor = database.query("ace_fileapp_permissions",
                    null, "pkg_name=?", new String[]{pkg}, null);
            has = cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return has;
    }

    /**
     * On the insert path, returns the new row id cast to int, 0 on DatabaseException, or -1
     * without writing when jurs is null or empty. On the update path, returns the number of rows
     * changed, always sets is_first_update to true and leaves has_app_exit_showed as stored.
     */
    public synchronized int savePermissions(String pkg, String[] jurs) {
        int ret = 0;
        if (!hasRecord(pkg)) {
            ret = (int) insertPermissions(pkg, jurs, true);
        } else {
            ContentValues values = new ContentValues();
            values.put("pkg_name", pkg);
            values.put("permissions", joinPermissions(jurs));
            values.put("is_first_update", flagTrue);
            try {
                ret = database.update("ace_fileapp_permissions",
                        values, "pkg_name=?",new String[]{pkg});
            } catch (DatabaseException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * New rows always get has_app_exit_showed set to false; the row id, 0 on failure or -1 for no
     * permissions is returned.
     */
    public synchronized long insertPermissions(String pkg, String[] jurs, boolean isFirstUpdate) {
        long id;
        if (jurs != null && jurs.length != 0) {
            ContentValues values = buildValues(pkg, jurs, isFirstUpdate, false);
            try {
                id = database.insert("ace_fileapp_permissions", values);
            } catch (DatabaseException e) {
                id = 0;
                e.printStackTrace();
            }
        } else {
            id = -1;
        }
        return id;
    }

    /**
     * Joins the names with ";", so {"a", "b"} gives "a;b"; a null or empty array gives an empty
     * result.
     */
    private String joinPermissions(String[] jurs) {
        StringBuilder jurRecoder = new StringBuilder();
        if (jurs != null && jurs.length > 0) {
            for (String jur : jurs) {
                jurRecoder.append(jur).append(";");
            }
            // Drops the separator appended after the last name.
            jurRecoder.deleteCharAt(jurRecoder.length() - 1);
        }
        return jurRecoder.toString();
    }

    private ContentValues buildValues(String pkg, String[] jurs, boolean isFirst, boolean hasShowed) {
        ContentValues values = new ContentValues();
        values.put("pkg_name", pkg);
        values.put("permissions", joinPermissions(jurs));
        values.put("is_first_update", isFirst ? flagTrue : flagFalse);
        values.put("has_app_exit_showed", hasShowed ? flagTrue : flagFalse);
        return values;
    }
}
