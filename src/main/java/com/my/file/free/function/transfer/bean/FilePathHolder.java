/*
 * Wraps a single path string in an object with a reassignable field.
 */
package com.my.file.free.function.transfer.bean;

public class FilePathHolder {
    public String path;

    public FilePathHolder(String path) {
        this.path = path;
    }
}
