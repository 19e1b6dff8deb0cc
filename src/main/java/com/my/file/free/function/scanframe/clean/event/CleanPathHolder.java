/*
 * Wraps one path string, passed to the constructor, in a private field.
 */
package com.my.file.free.function.scanframe.clean.event;

public class CleanPathHolder {

    private String path;

    public CleanPathHolder(String path) {
        this.path = path;
    }

}
