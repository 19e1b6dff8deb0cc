/*
 * Sets a static flag to true the first time any instance is constructed.
 */
package com.my.file.free.function.scanframe.clean.event;

public class CleanEventInitFlag {

    public static boolean initialized = false;

    public CleanEventInitFlag() {
        initialized = true;
    }
}
