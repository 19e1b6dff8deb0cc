package com.my.file.free.function.transfer.bean;

/**
 * One file entry of a picture batch, filled by Gson from JSON keys that match the field names.
 * Size and existence are kept as text.
 */
public class FileNameInfo {

    String filePath;
    String fileSize;
    String isFileExists;
    String fileName;

    @Override
    public String toString() {
        return "FileName{" +
                "filePath='" + filePath + '\'' +
                ", fileSize='" + fileSize + '\'' +
                ", isFileExists='" + isFileExists + '\'' +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
