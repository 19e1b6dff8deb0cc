package com.my.file.free.util;

import android.os.StatFs;

/**
 * Free space of a file system as the app may use it.
 */
public class ImageSelectionManager {

    public static long getAvailableBytes(StatFs statFs) {
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
    }
}
