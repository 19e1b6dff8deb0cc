/*
 * Holds a table name and a ContentValues set for one table operation, exposed through getters and
 * a readable toString.
 */
package unnamed;

import android.content.ContentValues;

public class TableOperation {

    private String tableName;
    private ContentValues values;

    public TableOperation(String tableName, ContentValues values) {
        this.tableName = tableName;
        this.values = values;
    }

    public String getTableName() {
        return this.tableName;
    }

    public ContentValues getValues() {
        return this.values;
    }

    @Override
    public String toString() {
        // Builds text such as "mTableName : apps mContentValues : " followed by the values' own
        // toString.
        StringBuilder sb = new StringBuilder();
        sb.append("mTableName : ");
        sb .append(this.tableName);
        sb.append(" mContentValues : ");
        sb.append(values.toString());
        return sb.toString();
    }
}
