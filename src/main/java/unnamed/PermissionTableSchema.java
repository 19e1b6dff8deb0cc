/*
 * Holds the SQL that creates the per-package permissions table; both flag columns default to -1
 * when an insert omits them.
 */
package unnamed;

public class PermissionTableSchema {

    public static final String createTableSql = "CREATE TABLE IF NOT EXISTS "
            + "ace_fileapp_permissions" + " (_id INTEGER PRIMARY KEY, "
            + "pkg_name TEXT, "
            + "permissions TEXT, "
            + "has_app_exit_showed INTEGER default -1, "
            + "is_first_update INTEGER default -1)";

}
