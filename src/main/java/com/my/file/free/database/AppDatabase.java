package com.my.file.free.database;

import android.content.Context;

/**
 * The app's data database, as the stores that keep app lists, permissions and ignore lists open it.
 */
public class AppDatabase extends DatabaseOpenHelper {

    public AppDatabase(Context context) {
        super(context);
    }
}
