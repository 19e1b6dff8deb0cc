package com.my.file.free.database;

import android.content.Context;

/**
 * The app's data database, as the document provider and the app lock open it.
 */
public class DatabaseHelper extends DatabaseOpenHelper {

    public DatabaseHelper(Context context) {
        super(context);
    }
}
