package com.my.file.free.util;

import android.content.Context;

import unnamed.DisplayUtil;

/**
 * ScreenUtils' dp helper under the names that take a context.
 */
public class DensityUtil extends ScreenUtils {

    public static int dpToPx(Context context, float dp) {
        return DisplayUtil.dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return DisplayUtil.dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return DisplayUtil.dpToPx(context, dp);
    }

    /** {width, height} of the screen in pixels. */
    public static int[] getScreenSize(Context context) {
        return new int[]{DisplayUtil.getScreenWidth(context), DisplayUtil.getScreenHeight(context)};
    }
}
