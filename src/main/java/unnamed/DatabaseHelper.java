/*
 * Wraps a Database in query, insert, update and delete calls that each run while holding one
 * per-instance lock. Write failures reported as DatabaseException are printed and turned into a
 * return value instead of being thrown. Subclasses reassign the protected database field to point
 * these calls at another store.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.my.file.free.database.Database;
import com.my.file.free.database.DatabaseException;

public class DatabaseHelper {

	/**
	 * Per-instance lock shared by the wrapped calls; subclasses that call database directly do not
	 * take it.
	 */
	protected final Object lock = new Object();
	protected Database database;

	public DatabaseHelper(Context paramContext) {
		database = new com.my.file.free.database.DatabaseHelper(paramContext);
	}

	/**
	 * The lock is held only while the query runs; the returned cursor is read outside it.
	 */
	public Cursor query2(String tableName, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
		synchronized (this.lock) {
			return database.query(tableName, columns, selection, selectionArgs, sortOrder);
		}
	}

	/**
	 * Returns the row count from the database, or -1 if it throws DatabaseException.
	 */
	public int delete(String tableName, String selection, String[] selectionArgs) {
		synchronized (this.lock) {
			int result = -1;
			try {
				result = database.delete(tableName, selection, selectionArgs);

			}catch(DatabaseException e){
				e.printStackTrace();
			}

			return result;
		}
	}

	/**
	 * True once insert returns without a DatabaseException; the row id it returns is discarded.
	 */
	public boolean insert(String tableName, ContentValues values) {
		synchronized (this.lock) {
			boolean result = false;

			try{
				database.insert(tableName, values);
				result = true;
			}catch (DatabaseException e) {
				e.printStackTrace();
			}

			return result;
		}
	}

	/**
	 * True only when at least one row changed; false when no row matches or a DatabaseException is
	 * thrown.
	 */
	public boolean update(String tableName, ContentValues values, String selection, String[] selectionArgs) {
		synchronized (this.lock) {
			boolean result = false;

			try{
				result = database.update(tableName, values, selection, selectionArgs) > 0;
			}catch(DatabaseException e) {
				e.printStackTrace();
			}

			return result;
		}
	}

	public Cursor queryTable(String tableName) {
		synchronized (this.lock) {
			return database.query(tableName, null, null, null, null);
		}
	}
}
