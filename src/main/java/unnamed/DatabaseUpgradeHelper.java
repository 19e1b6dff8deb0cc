/*
 * Adds the tables that each older database version lacks, one version step at a time.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.my.file.free.database.upgrade.BaseDatabaseUpgradeHelper;

public class DatabaseUpgradeHelper extends BaseDatabaseUpgradeHelper {

	public DatabaseUpgradeHelper(Context context) {
		super(context);
	}

	public boolean upgradeFrom(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs once per step from oldVersion to newVersion - 1. For example, 1 to 3 runs step 1
		// (notification table) and then step 2 (app and wifi tables). IF NOT EXISTS lets a
		// repeated step pass without error.
		for(int i = oldVersion;i < newVersion;i++) {
			Log.d("DatabaseUpgrade", "oldVersion " + i);
			if(i == 1) {
				createNotificationTable(db);
			} else if(i == 2) {
				db.execSQL(AppTableSchema.createTableSql);
				db.execSQL("CREATE TABLE IF NOT EXISTS wifi_scan_result (_id INTEGER PRIMARY KEY, wifi_ssid TEXT, wifi_mac_address TEXT, wifi_connected_info INTEGER, wifi_security_level INTEGER, wifi_scan_time INTEGER) ");
			}
		}
		return false;
	}
	
	public void createNotificationTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS notification_manager_list (_id INTEGER PRIMARY KEY, package_name TEXT, app_name TEXT ) ");
	}

}
