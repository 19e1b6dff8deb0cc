/*
 * Stores the given BaseDatabase in a private field; the Context argument is not kept.
 */
package unnamed;

import android.content.Context;

import com.my.file.free.database.BaseDatabase;

public class DatabaseHolder {
    private BaseDatabase database;

    public DatabaseHolder(Context context, BaseDatabase database) {
        this.database = database;
    }
}
