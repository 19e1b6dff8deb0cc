package com.my.file.free.globaldata;

/**
 * The key under which the selection managers keep a file: its path, package name or file name as
 * given, under the three names the callers use.
 */
public class FileInfoFactory {

    public static String getKey(String source) {
        return source;
    }

    public static String create(String source) {
        return getKey(source);
    }

    public static String toKey(String source) {
        return getKey(source);
    }
}
