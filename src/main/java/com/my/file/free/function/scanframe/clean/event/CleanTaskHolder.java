/*
 * Holds one CleanTask reference, passed to the constructor, in a private field.
 */
package com.my.file.free.function.scanframe.clean.event;

import unnamed.CleanTask;

public class CleanTaskHolder {

    private CleanTask task;

    public CleanTaskHolder(CleanTask task) {
        this.task = task;
    }

}
