/*
 * Opens the ad-rule database file clean_ad.db at version 1 and defines its two tables, ad paths
 * and per-language titles, which share ad_id as their link.
 */
package com.my.file.free.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The ad-junk rules: ad folder paths and their localized titles.
 */
public class AdDatabase extends BaseDbOpenHelper {

    public AdDatabase(Context context) {
        super(context, "clean_ad.db", 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS ad_path_table (_id INTEGER PRIMARY KEY, ad_id TEXT, path BLOB)");
        db.execSQL("CREATE TABLE IF NOT EXISTS ad_lang_table (_id INTEGER PRIMARY KEY, ad_id TEXT, lang_code TEXT, "
                + "title TEXT)");
        dbChanged = true;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Re-running the IF NOT EXISTS creates adds only missing tables, so existing tables keep
        // their old columns and rows.
        onCreate(db);
    }
}
