package com.my.file.free.util.file;

import java.io.File;

/**
 * Path checks and deletes on files (the name helpers are in unnamed.FileNameUtils).
 */
public class FileNameUtils {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** Deletes a file, or a folder with all it holds; true when nothing is left. */
    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    private static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete() || !file.exists();
    }

    /** The folder itself, or the folder that holds the file. */
    public static String getDirPath(String path) {
        File file = new File(path);
        return file.isDirectory() ? file.getAbsolutePath() : file.getParent();
    }
}
