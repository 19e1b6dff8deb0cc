package com.my.file.free.database;

import android.content.Context;

/**
 * A database whose subclass creates and upgrades its own tables.
 */
public abstract class BaseDbOpenHelper extends Database {

    /** Set by the subclass when onCreate or onUpgrade changed the schema. */
    protected boolean dbChanged;

    public BaseDbOpenHelper(Context context, String name, int version) {
        super(context, name, version);
    }
}
