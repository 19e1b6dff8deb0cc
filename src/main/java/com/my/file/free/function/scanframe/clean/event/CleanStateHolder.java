/*
 * Holds one CleanTask reference, passed to the constructor, in a private field.
 */
package com.my.file.free.function.scanframe.clean.event;

import unnamed.CleanTask;

public class CleanStateHolder {

    private CleanTask task;

    public CleanStateHolder(CleanTask task) {
        this.task = task;
    }
}
