package com.cs.bd.commerce.util.io;

import java.io.File;

/**
 * Stand-in for the maker's commerce utilities (com.cs.bd.commerce.util.io.FileUtil), which can't be had here.
 * File checks.
 */
public class FileUtil {
    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }
}
