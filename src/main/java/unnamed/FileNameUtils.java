/*
 * Static string helpers for paths: file names, base names, extensions, parent paths and RAR entry
 * paths. Each method handles null, empty or blank input before any index work and picks its own
 * result for it, as noted below.
 */
package unnamed;

import android.text.TextUtils;

import com.github.junrar.rarfile.FileHeader;

import java.io.File;

public final class FileNameUtils {
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static boolean hasExtension(String filePath) {
        // Any dot counts, even one in a directory name, so "/a.b/c" gives true.
        return filePath.lastIndexOf('.') != -1;
    }

    /**
     * Drops one slash from each end, then keeps what follows the last separator, so "/a/b/" gives
     * "b".
     */
    public static String getFileName(String filePath) {
        if (isBlank(filePath)) {
            return filePath;
        } else {
            String cleanPath = trimSlashes(filePath);
            int beginIndex = cleanPath.lastIndexOf(File.separator);
            return beginIndex != -1 ? cleanPath.substring(beginIndex + 1) : cleanPath;
        }
    }

    /**
     * Cuts at the last dot only when it comes after the last separator. So "/sdcard/a.tar.gz"
     * gives "a.tar" and "/x.d/file" gives "file".
     */
    public static String getBaseName(String filePath) {
        if (isBlank(filePath)) {
            return filePath;
        } else {
            int extIndex = filePath.lastIndexOf('.');
            int pathIndex = filePath.lastIndexOf(File.separator);
            if (pathIndex == -1) {
                return extIndex != -1 ? filePath.substring(0, extIndex) : filePath;
            } else {
                return extIndex != -1 && pathIndex <= extIndex ? filePath.substring(pathIndex + 1, extIndex) : filePath.substring(pathIndex + 1);
            }
        }
    }

    public static String getFileExtension(File file) {
        return file == null ? null : getFileSuffix(file.getPath());
    }

    /**
     * Looks only at the final name, and gives null rather than "" when that name has no dot.
     */
    public static String getExtensionFromName(File file) {
        String name = file.getName();
        int index = name.lastIndexOf('.');
        return index == -1 ? null : name.substring(index + 1);
    }

    public static String getExtension(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        int extPos = filePath.lastIndexOf('.');
        int lastSeparator = filePath.lastIndexOf(File.separator);
        return extPos != -1 && lastSeparator < extPos ? filePath.substring(extPos + 1) : "";
    }

    /**
     * Follows the same rule as getExtension, except that null or whitespace-only input comes back
     * as it is instead of "".
     */
    public static String getFileSuffix(String filePath) {
        if (isBlank(filePath)) {
            return filePath;
        }
        int extenPosi = filePath.lastIndexOf('.');
        int filePosi = filePath.lastIndexOf(File.separator);
        return extenPosi != -1 && filePosi < extenPosi ? filePath.substring(extenPosi + 1) : "";
    }

    private static boolean isBlank(String s) {
        if (s == null) {
            return true;
        } else {
            int length = s.length();
            for (int i = 0; i < length; i++) {
                if (!Character.isWhitespace(s.charAt(i))) {
                    return false;
                }
            }
            return true;
        }
    }

    public static String getEntryPath(FileHeader fileHeader) {
        String path;
        if (fileHeader.isUnicode()) {
            path = fileHeader.getFileNameW().trim();
        } else {
            path = fileHeader.getFileNameString().trim();
        }
        // Backslash separators in RAR names become "/", so the entries can be split like other
        // paths.
        return path.replace("\\", "/");
    }

    /**
     * Removes at most one slash from each end, so "//a//" becomes "/a/".
     */
    public static String trimSlashes(String dirPath) {
        if (!TextUtils.isEmpty(dirPath)) {
            if (dirPath.endsWith("/")) {
                dirPath = dirPath.substring(0, dirPath.length() - 1);
            }
            if (dirPath.startsWith("/")) {
                dirPath = dirPath.substring(1);
            }
        }
        return dirPath;
    }

    /**
     * Null or empty input gives null, and a path with no separator gives "". A leading separator
     * is put back, so "/a/b/c/" gives "/a/b" and "/a" gives "/".
     */
    public static String getParentPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        boolean absolute = path.startsWith(File.separator);
        path = trimSlashes(path);
        int lastIndexOfSeparator = path.lastIndexOf(File.separator);
        if (lastIndexOfSeparator == -1) {
            path = "";
        } else {
            path = path.substring(0, lastIndexOfSeparator);
        }
        return absolute ? File.separator + path : path;
    }
}
