/*
 * Loads the fonts/time.ttf asset through the application context on first request, then returns
 * the cached Typeface on later calls.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;

public class FontUtil {

    private static Typeface typeface = null;

    public static Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/time.ttf");
        }

        return typeface;
    }
}
