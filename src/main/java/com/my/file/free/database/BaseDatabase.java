package com.my.file.free.database;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One SQLite database file of the app, opened lazily by name and version.
 */
public abstract class BaseDatabase extends SQLiteOpenHelper {

    protected final Context context;

    public BaseDatabase(Context context, String name, int version) {
        super(context, name, null, version);
        this.context = context;
    }
}
