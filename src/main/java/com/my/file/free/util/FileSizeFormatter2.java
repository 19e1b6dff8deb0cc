package com.my.file.free.util;

import java.util.Locale;

/**
 * Byte counts as text in 1024-based units: B, KB, MB, GB, TB.
 */
public class FileSizeFormatter2 {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /** The number and the unit of a size, e.g. 1536 gives {"1.50", "KB"}; under 1 KB no decimals. */
    public static String[] splitSize(double size, int decimals) {
        int unit = 0;
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        String number = unit == 0 ? String.valueOf((long) size)
                : String.format(Locale.getDefault(), "%." + decimals + "f", size);
        return new String[]{number, UNITS[unit]};
    }

    public static String[] splitSize(double size) {
        return splitSize(size, 2);
    }

    /** e.g. "1.50 MB". */
    public static String formatSize(long size) {
        String[] parts = splitSize(size, 2);
        return parts[0] + " " + parts[1];
    }

    public static String format(long size) {
        return formatSize(size);
    }

    /** e.g. "1.5 MB". */
    public static String formatSizeOneDecimal(long size) {
        String[] parts = splitSize(size, 1);
        return parts[0] + " " + parts[1];
    }

    /** e.g. "1.5MB", for list lines. */
    public static String formatSizeCompact(long size) {
        String[] parts = splitSize(size, 1);
        return parts[0] + parts[1];
    }
}
