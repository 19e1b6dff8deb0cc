package com.my.file.free.database.upgrade;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Brings a database file from an older version to the current one, step by step.
 */
public abstract class BaseDatabaseUpgradeHelper {

    protected final Context context;

    public BaseDatabaseUpgradeHelper(Context context) {
        this.context = context;
    }

    public abstract boolean upgradeFrom(SQLiteDatabase db, int oldVersion, int newVersion);
}
