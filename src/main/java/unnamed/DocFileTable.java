/*
 * Holds the SQL that creates, if absent, a document table keyed by doc_id with name, type, path,
 * size and dates.
 */
package unnamed;

public class DocFileTable {

	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ "doc_file_table" + " (doc_id INTEGER PRIMARY KEY, "
			+ "doc_name TEXT, " 
			+ "doc_type TEXT, " 
			+ "doc_path TEXT, " 
			+ "doc_size INTEGER, " 
			+ "doc_modify_date TEXT, " 
			+ "doc_added_date TEXT)";
}
