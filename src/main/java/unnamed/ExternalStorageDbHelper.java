/*
 * Opens the database file "exter_storage.db" at version 1 and creates its single table from
 * ExternalStorageSchema inside a transaction. Both callbacks set the inherited dbChanged flag only
 * inside a transaction that completes.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.my.file.free.database.BaseDbOpenHelper;

public class ExternalStorageDbHelper extends BaseDbOpenHelper {
	public ExternalStorageDbHelper(Context context) {
		super(context, "exter_storage.db", 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// If execSQL throws, setTransactionSuccessful is skipped and endTransaction rolls back,
		// leaving dbChanged untouched.
		db.beginTransaction();
        try {
            String sql = ExternalStorageSchema.createTableSql;
            db.execSQL(sql);
            dbChanged = true;
            db.setTransactionSuccessful();
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            db.endTransaction();
        }
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Returns early unless oldVersion is at least 1, below newVersion, and newVersion is at
		// most 1. The body below changes no schema; it only sets dbChanged.
		if (oldVersion < 1 || oldVersion > newVersion || newVersion > 1 || 
				oldVersion == newVersion) {
            return;
        }
        
        db.beginTransaction();
        try {
            dbChanged = true;
            db.setTransactionSuccessful();
		}
        catch (Exception e) {
            e.printStackTrace();
		}
        finally {
            db.endTransaction();
		}
	}
}
