package unnamed;

/**
 * The size and age rules of the file index: recent files (changed in the last 7 days) and big
 * files (50 MB and more) in three size regions, 50 MB to 100 MB, 100 MB to 1000 MB, and above.
 */
public class FileStatUtils {

    private static final long MB = 1024L * 1024L;
    private static final long RECENT_MILLIS = 7L * 24 * 60 * 60 * 1000;

    public static boolean isRecent(long lastModify) {
        return System.currentTimeMillis() - lastModify <= RECENT_MILLIS;
    }

    public static boolean isBigFile(long size) {
        return size >= 50 * MB;
    }

    public static boolean isLargeFile50(long size) {
        return size >= 50 * MB && size < 100 * MB;
    }

    public static boolean isLargeFile100(long size) {
        return size >= 100 * MB && size < 1000 * MB;
    }

    public static boolean isLargeFile1000(long size) {
        return size >= 1000 * MB;
    }
}
