package unnamed;

import android.content.Context;

/**
 * Base of the table stores: the app's data database through DatabaseHelper.
 */
public class BaseDao extends DatabaseHelper {

    public BaseDao(Context context) {
        super(context);
    }
}
