package com.my.file.free.util;

/**
 * Another name of ScreenUtils (dpToPx, getScreenWidth, getScreenHeight).
 */
public class BitmapDisplayUtils extends ScreenUtils {
}
