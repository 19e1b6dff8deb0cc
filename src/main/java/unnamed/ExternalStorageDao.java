/*
 * Groups two storage operations under one lock: a name search against the platform media store
 * that returns file beans, and a delete by path against this app's own
 * external_storage_info_table. Both lock on the same interned string literal, so they never
 * overlap with each other or with any other code that locks on that literal.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.my.file.free.TheApplication;
import com.my.file.free.globaldata.bean.BaseDataBean;

import java.io.File;
import java.util.ArrayList;

public class ExternalStorageDao extends DatabaseHelper {
	public ExternalStorageDao(Context context) {
		super(context);
		this.database = new ExternalStorageDbHelper(context);
	}
	
	/**
	 * Returns null for a null or empty name and an empty list when the query gives no cursor.
	 * Otherwise it returns one BaseDataBean per matching row's file path; a read error partway
	 * through keeps the rows already added.
	 */
	public ArrayList<BaseDataBean> queryByName(String name) {
		synchronized ("ExternalStorageProvider") {
			ArrayList<BaseDataBean> list = null;
			if (!TextUtils.isEmpty(name)) {
				list = new ArrayList<BaseDataBean>();
				String where = MediaStore.Files.FileColumns.TITLE + " like ?";
				// Wraps the name for a substring match, so "abc" becomes "%abc%" and matches any
				// title that contains it.
				String[] whereArgs = new String[] {"%" + name + "%"};
				Cursor cursor = TheApplication.getAppContext().getContentResolver().query(MediaStore.Files.getContentUri("external"),
						new String[] {MediaStore.Files.FileColumns.DATA}, where, whereArgs, null);
				if (cursor != null) {
					try {
						int dataIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
						while (cursor.moveToNext()) {
							String path = cursor.getString(dataIndex);
							File file = new File(path);
							BaseDataBean bean = new BaseDataBean(file);
							list.add(bean);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					finally {
						// Closes the cursor on both success and error.
						cursor.close();
					}
				}
			}
			return list;
		}
	}
	
	public void deleteByPath(String path) {
		synchronized ("ExternalStorageProvider") {
			// The search goes through the content resolver, not this helper; only deletion opens
			// the helper's database.
			SQLiteDatabase db = database.getWritableDatabase();
			String sql = "DELETE FROM external_storage_info_table WHERE _path = ?";
			try {
				// Deletes every row whose _path equals the argument; a failure is printed and
				// swallowed.
				db.execSQL(sql, new Object[] {path});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
}
