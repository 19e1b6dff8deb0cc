/*
 * Exposes a private name string through a read-only getter and declares no other member.
 */
package com.my.file.free.function.scanframe.clean.event;

public class CleanNameHolderN {

    private String name;


    public String getName() {
        return name;
    }
}
