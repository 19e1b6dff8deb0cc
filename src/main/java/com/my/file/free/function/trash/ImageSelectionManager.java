package com.my.file.free.function.trash;

import android.os.StatFs;

/**
 * Posted on the event bus to close the clean result screen. Also gives the free bytes of a file
 * system to the file helpers.
 */
public class ImageSelectionManager {

    public static long getAvailableBytes(StatFs statFs) {
        return statFs.getAvailableBytes();
    }
}
