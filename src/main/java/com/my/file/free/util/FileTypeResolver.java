/*
 * Maps the type key to a FileType: keys 1 to 4 directly, other keys by their low byte.
 */
package com.my.file.free.util;

import com.my.file.free.function.scanframe.bean.common.FileType;

/**
 * The kind of a file, from the type key FileUtils gives its extension.
 */
public class FileTypeResolver {

    public static FileType getFileType(String path) {
        int key = FileUtils.getDocumentTypeKey(path);
        switch (key) {
            case 1:
                return FileType.IMAGE;
            case 2:
                return FileType.VIDEO;
            case 3:
                return FileType.MUSIC;
            case 4:
                return FileType.APK;
            default:
                // Only the low byte is compared, so keys that differ above it, such as 0x105 and
                // 0x205, both give COMPRESSION.
                if ((key & 0xFF) == 0x05) {
                    return FileType.COMPRESSION;
                }
                return (key & 0xFF) == 0x06 ? FileType.DOCUMENT : FileType.OTHER;
        }
    }
}
