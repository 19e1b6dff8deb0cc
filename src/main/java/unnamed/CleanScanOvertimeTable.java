/*
 * Holds the SQL that creates, if absent, a table of ids and paths.
 */
package unnamed;

/**
 * 扫描过度文件后，存入这张表中
 * 
 */
public class CleanScanOvertimeTable {

	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ "clean_scan_overtime_table" + " (_id INTEGER PRIMARY KEY, "
			+ "path TEXT)";
}
