package com.my.file.free.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import unnamed.AppTableSchema;
import unnamed.CleanScanOvertimeTable;
import unnamed.DatabaseUpgradeHelper;
import unnamed.DocFileTable;
import unnamed.PermissionTableSchema;
import unnamed.RateTriggeringFactorTable;

/**
 * The app's own data: installed apps, permissions, Wi-Fi scans, locked apps, documents, the ignore
 * list, rate triggers. Version 3; older files are brought up by DatabaseUpgradeHelper.
 */
public class DatabaseOpenHelper extends BaseDbOpenHelper {

    public static final String NAME = "file_manager.db";
    public static final int VERSION = 3;

    public DatabaseOpenHelper(Context context) {
        super(context, NAME, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(AppTableSchema.createTableSql);
        db.execSQL(PermissionTableSchema.createTableSql);
        db.execSQL(DocFileTable.CREATE_SQL);
        db.execSQL(RateTriggeringFactorTable.CREATE_SQL);
        db.execSQL(CleanScanOvertimeTable.CREATE_SQL);
        db.execSQL("CREATE TABLE IF NOT EXISTS wifi_scan_result (_id INTEGER PRIMARY KEY, wifi_ssid TEXT, "
                + "wifi_mac_address TEXT, wifi_connected_info INTEGER, wifi_security_level INTEGER, "
                + "wifi_scan_time INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS notification_manager_list (_id INTEGER PRIMARY KEY, "
                + "package_name TEXT, app_name TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS applock_locker (_id INTEGER PRIMARY KEY, componentname TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS ignore_list_table (_id INTEGER PRIMARY KEY, package_name TEXT)");
        dbChanged = true;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        new DatabaseUpgradeHelper(context).upgradeFrom(db, oldVersion, newVersion);
        // The steps add only their own tables; the rest are created if missing.
        onCreate(db);
    }
}
