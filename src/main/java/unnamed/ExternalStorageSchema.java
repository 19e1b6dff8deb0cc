/*
 * Holds the CREATE TABLE statement for external_storage_info_table; IF NOT EXISTS lets it run
 * again without error.
 */
package unnamed;

public class ExternalStorageSchema {
	public static final String createTableSql = 
			"CREATE TABLE IF NOT EXISTS "
			+ "external_storage_info_table"
			+ " (_id INTEGER PRIMARY KEY, "
			+ "_file_name TEXT, "
			+ "_file_type INTEGER, "
			+ "_file_modify_time INTEGER, "
			+ "_path TEXT" +")";
}
