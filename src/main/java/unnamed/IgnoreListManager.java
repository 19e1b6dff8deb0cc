/*
 * Manages the items a user chose to ignore, backed by an app database. The ignored package names
 * are read by a query here. Adding, removing and listing the typed ignore entries are all passed
 * on to an IgnoreListStore built on the same database.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.my.file.free.database.AppDatabase;
import com.my.file.free.util.Logger2;

import java.util.LinkedHashSet;
import java.util.List;

public class IgnoreListManager extends DatabaseHelper {

    private IgnoreListStore recordStore;
    private DatabaseHolder extraStore;

    public IgnoreListManager(Context context) {
        super(context);
        // Replaces the default database before the stores are built, so both stores receive the
        // app database.
        database = new AppDatabase(context);

        extraStore = new DatabaseHolder(context, database);
        recordStore = new IgnoreListStore(context, database);
    }

    /**
     * Returns the non-empty package names from the ignore list table in cursor order, each kept
     * once, at its first position, by the linked set. Any exception is printed only when debug
     * logging is on, and the names read so far are returned.
     */
    public LinkedHashSet<String> getIgnoredPackages() {
        LinkedHashSet<String> set = new LinkedHashSet<String>();
        String[] columns = new String[]{
                "_id", "package_name"
        };
        Cursor cursor = null;
        try {
            cursor = query2("ignore_list_table", columns,
                    null, null, "'_id' DESC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Index 1 is package_name because the projection lists _id first.
                    String pkg = cursor.getString(1);
                    if (!TextUtils.isEmpty(pkg)) {
                        set.add(pkg);
                    }
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            if (Logger2.DEBUG)  e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return set;
    }

    /**
     * Each addItem overload hands its bean type to the record store, which decides how that type
     * is stored.
     */
    public void addItem(IgnoreCacheAppBean appBean) {
        recordStore.add(appBean);
    }

    public void addItem(IgnoreCachePathBean pathBean) {
        recordStore.add(pathBean);
    }

    public void addItem(CleanIgnoreResidueBean bean) {
        recordStore.add(bean);
    }

    public void addItem(IgnoreAdBean bean) {
        recordStore.add(bean);
    }

    /**
     * The four list getters pass straight through; which entries each list holds is decided by
     * IgnoreListStore.
     */
    public List<IgnoreBean> getFirstList() {
        return recordStore.getFirstList();
    }

    public List<IgnoreBean> getSecondList() {
        return recordStore.getSecondList();
    }

    public List<IgnoreBean> getThirdList() {
        return recordStore.getThirdList();
    }

    public List<IgnoreBean> getFourthList() {
        return recordStore.getFourthList();
    }

    /**
     * Each removeItem overload hands its bean type to the record store.
     */
    public void removeItem(IgnoreCacheAppBean appBean) {
        recordStore.remove(appBean);
    }

    public void removeItem(IgnoreCachePathBean pathBean) {
        recordStore.remove(pathBean);
    }

    public void addIgnoredPackage(String pkg) {
        recordStore.addPackage(pkg);
    }

    public void removeItem(CleanIgnoreResidueBean bean) {
        recordStore.remove(bean);
    }

    public void removeItem(IgnoreAdBean bean) {
        recordStore.remove(bean);
    }
}
