package com.my.file.free.function.compress.widget;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * dp and sp in pixels, from the resources a view draws with.
 */
public class DensityUtils {

    public static float dp2px(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static float sp2px(Resources resources, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.getDisplayMetrics());
    }
}
