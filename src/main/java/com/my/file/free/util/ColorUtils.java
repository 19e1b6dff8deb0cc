package com.my.file.free.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.my.file.free.R;
import com.my.file.free.TheApplication;

/**
 * Colours and drawables from resources, and texts that carry the app's name.
 */
public class ColorUtils {

    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    public static ColorDrawable getColorDrawable(Context context, int colorId) {
        return new ColorDrawable(getColor(context, colorId));
    }

    public static Drawable getDrawable(Context context, int drawableId) {
        return ContextCompat.getDrawable(context, drawableId);
    }

    /** Puts the app's name in place of a %s (or %1$s) of the text; a text without one stays. */
    public static String format(String text) {
        return String.format(text, TheApplication.getAppContext().getString(R.string.app_name));
    }
}
