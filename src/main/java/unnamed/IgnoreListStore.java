/*
 * Stores and reads the clean list's ignore entries in one SQLite table through the app's Database
 * wrapper; the constructor creates that table if it is absent. Each add overload maps one bean
 * kind to a row whose type column comes from the bean. Each remove deletes rows by type plus the
 * columns that identify that kind. The four get methods read the rows of one type back in insert
 * order and rebuild the bean kind for it. Insert and delete errors are printed and swallowed, so
 * callers never see a failure.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.my.file.free.database.Database;
import com.my.file.free.database.DatabaseException;

import java.util.ArrayList;
import java.util.List;

/**
 * The clean list's ignore list, kept across runs in the app database: ignored app caches (type 1),
 * cache paths (2), residues (3) and ad folders (4) in one table, plus the ignored packages.
 */
public class IgnoreListStore {
    static final String TABLE = "clean_ignore_table";
    private static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE
            + " (_id INTEGER PRIMARY KEY, type INTEGER, title TEXT, package_name TEXT, path TEXT, sub_title TEXT)";

    private final Database database;

    public IgnoreListStore(Context context, Database database) {
        this.database = database;
        // Runs on every construction; IF NOT EXISTS makes repeats harmless and keeps existing
        // rows.
        database.getWritableDatabase().execSQL(CREATE_SQL);
    }

    public void add(IgnoreCacheAppBean bean) {
        // App entries store no path or subtitle, so their removal matches on type and package name
        // only.
        insert(bean.getType(), bean.getTitle(), bean.getPackageName(), null, null);
    }

    public void add(IgnoreCachePathBean bean) {
        insert(bean.getType(), bean.getTitle(), bean.getPackageName(), bean.getPath(), bean.getSubTitle());
    }

    /**
     * A residue is kept by its package names, "a#b" for two.
     */
    public void add(CleanIgnoreResidueBean bean) {
        insert(bean.getType(), bean.getTitle(), null, bean.toPkgNameString(), null);
    }

    public void add(IgnoreAdBean bean) {
        insert(bean.getType(), bean.getTitle(), null, bean.getPath(), null);
    }

    public void remove(IgnoreCacheAppBean bean) {
        // Deletes every row of that type with the package name, so duplicate rows go together.
        delete("type = ? AND package_name = ?", String.valueOf(bean.getType()), bean.getPackageName());
    }

    public void remove(IgnoreCachePathBean bean) {
        delete("type = ? AND package_name = ? AND path = ?", String.valueOf(bean.getType()),
                bean.getPackageName(), bean.getPath());
    }

    public void remove(CleanIgnoreResidueBean bean) {
        delete("type = ? AND path = ?", String.valueOf(bean.getType()), bean.toPkgNameString());
    }

    public void remove(IgnoreAdBean bean) {
        delete("type = ? AND path = ?", String.valueOf(bean.getType()), bean.getPath());
    }

    /**
     * Writes to a separate table holding only the package name; none of the read methods here
     * return these rows.
     */
    public void addPackage(String packageName) {
        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        try {
            database.insert("ignore_list_table", values);
        } catch (DatabaseException e) {
            e.printStackTrace();
        }
    }

    public List<IgnoreBean> getFirstList() {
        return read(1);
    }

    public List<IgnoreBean> getSecondList() {
        return read(2);
    }

    public List<IgnoreBean> getThirdList() {
        return read(3);
    }

    public List<IgnoreBean> getFourthList() {
        return read(4);
    }

    /**
     * Nothing prevents duplicates, so adding the same bean twice makes two rows; null arguments
     * are stored as NULL.
     */
    private void insert(int type, String title, String packageName, String path, String subTitle) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("title", title);
        values.put("package_name", packageName);
        values.put("path", path);
        values.put("sub_title", subTitle);
        try {
            database.insert(TABLE, values);
        } catch (DatabaseException e) {
            e.printStackTrace();
        }
    }

    private void delete(String selection, String... args) {
        try {
            database.delete(TABLE, selection, args);
        } catch (DatabaseException e) {
            e.printStackTrace();
        }
    }

    private List<IgnoreBean> read(int type) {
        List<IgnoreBean> list = new ArrayList<>();
        // Rows come back ordered by _id, that is, in insert order; a null cursor yields an empty
        // list.
        Cursor cursor = database.query(TABLE, null, "type = ?", new String[]{String.valueOf(type)}, "_id");
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                String path = cursor.getString(cursor.getColumnIndex("path"));
                // The type decides the bean: every kind gets the title; types 1 and 2 get the
                // package name; the path column becomes the path for 2 and 4 and the package set
                // for 3; sub_title is read only for type 2.
                if (type == 1) {
                    IgnoreCacheAppBean bean = new IgnoreCacheAppBean();
                    bean.setTitle(title);
                    bean.setPackageName(packageName);
                    list.add(bean);
                } else if (type == 2) {
                    IgnoreCachePathBean bean = new IgnoreCachePathBean();
                    bean.setTitle(title);
                    bean.setPackageName(packageName);
                    bean.setPath(path);
                    bean.setSubTitle(cursor.getString(cursor.getColumnIndex("sub_title")));
                    list.add(bean);
                } else if (type == 3) {
                    CleanIgnoreResidueBean bean = new CleanIgnoreResidueBean();
                    bean.setTitle(title);
                    bean.setPkgNameSet(path);
                    list.add(bean);
                } else {
                    IgnoreAdBean bean = new IgnoreAdBean();
                    bean.setTitle(title);
                    bean.setPath(path);
                    list.add(bean);
                }
            }
        } finally {
            // Closed in finally so the cursor is released even if a bean setter throws.
            cursor.close();
        }
        return list;
    }
}
