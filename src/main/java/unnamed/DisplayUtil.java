/*
 * Caches screen width, height and density from the first usable context, and converts dp to pixels
 * by rounding or by truncation.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 尺寸变化工具
 */
public class DisplayUtil {
    private static int screenWidth;
    private static int screenHeight;
    private static float density;
    private static int cachedFlag = -1;

    public DisplayUtil() {
    }

    /**
     * A null context leaves the cached values unchanged, so the getters keep returning 0 until a
     * non-null context arrives.
     */
    public static void refreshMetrics(Context context) {
        if(null != context) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            density = metrics.density;
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }
    }

    public static int getScreenWidth(Context context) {
        if(screenWidth <= 0) {
            refreshMetrics(context);
        }

        return screenWidth;
    }

    public static int getScreenHeight(Context context) {
        if(screenHeight <= 0) {
            refreshMetrics(context);
        }

        return screenHeight;
    }

    public static int dpToPx(Context context,float dp) {
        if(density <= 0.0F) {
            refreshMetrics(context);
        }

        // Rounds to the nearest pixel. At density 1.5, 3.7dp gives 5.55, which becomes 6 here,
        // while dpToPxFloor truncates the same product to 5.
        return Math.round((density * dp));
    }

    public static int dpToPxFloor(Context context,float dp) {
        if(density <= 0.0F) {
            refreshMetrics(context);
        }

        return (int)(density * dp);
    }
}
