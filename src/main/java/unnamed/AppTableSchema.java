/*
 * Holds the SQL that creates, if it is absent, a table pairing application names with package
 * names.
 */
package unnamed;

public class AppTableSchema {

    public static final String createTableSql = "CREATE TABLE IF NOT EXISTS "
            + "ace_fileall_app_table" + " (_id INTEGER PRIMARY KEY, "
            + "app_name TEXT, "
            + "pkg_name TEXT)";

}
