package com.my.file.free.function.scanframe.bean.common;

/**
 * The kind of a file, as the clean list and the file opener tell files apart.
 */
public enum FileType {
    DOCUMENT,
    APK,
    IMAGE,
    COMPRESSION,
    MUSIC,
    VIDEO,
    OTHER
}
