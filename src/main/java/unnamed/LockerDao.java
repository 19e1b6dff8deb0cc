/*
 * Reads and writes the applock_locker table, where each row names a locked app component by its
 * flattened "package/class" string in the componentname column. One instance, created on first use
 * with the application context, is shared through getInstance(). Reads turn rows back into
 * ComponentName objects or a row count. Writes are collected into TableOperation or QueryOperation
 * lists and handed to the database helper in one call, and a DatabaseException is only printed.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.my.file.free.TheApplication;
import com.my.file.free.database.DatabaseException;
import com.my.file.free.function.applock.model.bean.LockerItem;

import java.util.ArrayList;
import java.util.List;

public class LockerDao extends BaseDao {
    private static LockerDao instance;

    private LockerDao(Context context) {
    	super(context);
        database = new com.my.file.free.database.DatabaseHelper(context);
    }

    /**
     * Created on the first call, so the application context must already be available by then.
     */
    public static LockerDao getInstance() {
        if (instance == null) {
            instance = new LockerDao(TheApplication.getAppContext());
        }
        return instance;
    }

    /**
     * 获得所有被锁住的组件列表
     *
     * @return 所有被锁住的组件列表，没有时为null
     */
    public List<ComponentName> getLockedComponents() {
        List<ComponentName> componentList = new ArrayList<>();
        Cursor cursor = database.query2("applock_locker", null, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String componentFlatName = cursor.getString(cursor.getColumnIndex("componentname"));
                    ComponentName component;
                    try {
                        // If this platform lacks unflattenFromString, the local parser below is
                        // used instead.
                        component = ComponentName.unflattenFromString(componentFlatName);
                    } catch (NoSuchMethodError e) {
                        component = parseComponentName(componentFlatName);
                    }

                    if (component != null) {
                        componentList.add(component);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        // Callers get null rather than an empty list when no row parses or the query fails.
        return componentList.isEmpty() ? null : componentList;
    }

    /**
     * 获取是否有加锁的应用
     *
     * @return true包括,反之..
     */
    public boolean hasLockers() {
        int count = 0;
        Cursor cursor = database.rawQuery("select count(*) from applock_locker", (String[]) null);
        if (cursor != null) {
            try {
                // count(*) yields a single row; if reading it fails, count stays 0 and the result
                // is false.
                cursor.moveToFirst();
                count = cursor.getInt(0);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return count > 0;
    }

    /**
     * Example: "com.a/.Main" gives package "com.a" and class "com.a.Main"; a string with no slash,
     * or nothing after it, gives null.
     */
    private static ComponentName parseComponentName(String component) {
        ComponentName componentName = null;
        int idx = component.indexOf('/');
        if ((idx >= 0) && (idx + 1 < component.length())) {
            String pkgName = component.substring(0, idx);
            String clsName = component.substring(idx + 1);
            if ((clsName.length() > 0) && (clsName.charAt(0) == '.')) {
                clsName = pkgName + clsName;
            }
            componentName = new ComponentName(pkgName, clsName);
        }
        return componentName;
    }

    /**
     * 判断sql查询是否有结果
     */
    private boolean hasRows(String sql, String[] args) {
        Cursor cursor = database.rawQuery(sql, args);
        if (cursor != null) {
            try {
                // Only the first row is fetched, and finally closes the cursor even on this early
                // return.
                if (cursor.moveToNext()) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 添加LockerItem。
     */
    public void addLockers(LockerItem... lockers) {
        ArrayList<TableOperation> list = new ArrayList<>();
        ContentValues values;
        for (LockerItem item : lockers) {
            // Components already in the table are skipped, at the cost of one query per item.
            if(!hasRows("select * from applock_locker where componentname=?", new String[]{ item.component.flattenToString() })){
                values = new ContentValues();
                item.writeToValues(values, "applock_locker"); //写入数据中...
                list.add(new TableOperation("applock_locker", values));
            }
        }

        // All new rows go in one insertAll call, and nothing is written when no item was new.
        if (!list.isEmpty()) {
            try {
                database.insertAll(list);
            } catch (DatabaseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除LockerItem。
     */
    public void removeLockers(LockerItem... lockers) {
        ArrayList<QueryOperation> list = new ArrayList<>();
        for (LockerItem item : lockers) {
            list.add(new QueryOperation("applock_locker", "componentname=?", new String[]{ item.component.flattenToString() }));
        }

        if (!list.isEmpty()) {
            try {
                database.deleteAll(list);
            } catch (DatabaseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从数据库移除有关此包的有关信息
     */
    public void removeLockersForPackage(String packageName) {
        ArrayList<QueryOperation> list = new ArrayList<>();
        // Prefix match on "package/": substr takes as many leading characters as the argument has,
        // so "com.a/" removes "com.a/X" but not "com.ab/X".
        list.add(new QueryOperation("applock_locker", "substr(componentname, 1, length(?)) = ?", new String[]{ packageName + "/", packageName + "/" }));
        try
        {
            database.deleteAll(list);
        } catch (DatabaseException e) {
            e.printStackTrace();
        }
    }
}
