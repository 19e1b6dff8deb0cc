/*
 * Adds a selection string and its arguments to TableOperation; the three-argument constructor
 * passes null values.
 */
package unnamed;

import android.content.ContentValues;

public class QueryOperation extends TableOperation {
    private String selection;
    private String[] selectionArgs;

    public QueryOperation(String tableName, ContentValues values, String selection, String[] selectionArgs) {
        super(tableName, values);
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }

    public QueryOperation(String tableName, String selection, String[] selectionArgs) {
        this(tableName, null, selection, selectionArgs);
    }

    public String getSelection() {
        return selection;
    }

    public String[] getSelectionArgs() {
        return selectionArgs;
    }

    @Override
    public String toString() {
        // Appends only the selection, not its arguments, to the base text; a null selection prints
        // as "null".
        return super.toString() + " , mSelection : " + this.selection;
    }
}
