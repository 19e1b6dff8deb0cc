/*
 * Creates the SQLite database app_notifier.db at schema version 4 with three tables, each holding
 * package names under an autoincrement _id. NotifierProvider opens it through this helper.
 */
package com.my.file.free.function.brightestflashlightpro.ui.setting.selectapp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NotifierDbHelper extends SQLiteOpenHelper {

    public NotifierDbHelper(Context context) {
        super(context, "app_notifier.db", null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS keeps a repeated creation from failing when a table is already present.
        db.execSQL("CREATE TABLE IF NOT EXISTS application_table_name ( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, saved_package_name TEXT ) ");

        db.execSQL("CREATE TABLE IF NOT EXISTS application_notify_table_name ( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, saved_package_name_notify TEXT ) ");


        db.execSQL("CREATE TABLE IF NOT EXISTS application_mute_table_name ( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, saved_mute_package_name TEXT ) ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

}
