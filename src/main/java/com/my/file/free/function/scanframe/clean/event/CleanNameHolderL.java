/*
 * Wraps one name string given at construction and exposes it only through a read-only getter.
 */
package com.my.file.free.function.scanframe.clean.event;

public class CleanNameHolderL {

    private String name;

    public CleanNameHolderL(String name) {
        this.name = name;
    }


    public String getName() {
        return name;
    }

}
