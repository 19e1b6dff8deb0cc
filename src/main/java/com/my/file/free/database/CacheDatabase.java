/*
 * Opens clean_cache.db at version 1 and defines four tables: app cache paths keyed by pkg_name,
 * whose text_id links to lang_table's localized title and description, and residue paths, whose
 * app names per language code sit in residue_lang_table under the same pkg_name.
 */
package com.my.file.free.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The junk-clean rules: app cache paths, residue paths and their localized names.
 */
public class CacheDatabase extends BaseDbOpenHelper {

    public CacheDatabase(Context context) {
        super(context, "clean_cache.db", 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS cache_table (_id INTEGER PRIMARY KEY, pkg_name TEXT, "
                + "path BLOB, text_id TEXT, type INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS lang_table (_id INTEGER PRIMARY KEY, text_id TEXT, lang TEXT, "
                + "title TEXT, description BLOB)");
        db.execSQL("CREATE TABLE IF NOT EXISTS residue_path_table (_id INTEGER PRIMARY KEY, path_id TEXT, "
                + "pkg_name TEXT, path BLOB)");
        db.execSQL("CREATE TABLE IF NOT EXISTS residue_lang_table (_id INTEGER PRIMARY KEY, pkg_name TEXT, "
                + "lang_code TEXT, app_name BLOB)");
        dbChanged = true;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Re-running the IF NOT EXISTS creates adds only missing tables; no column of an existing
        // table changes and no row is dropped.
        onCreate(db);
    }
}
