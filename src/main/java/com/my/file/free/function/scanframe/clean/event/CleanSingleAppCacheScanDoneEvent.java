/*
 * Pairs a package name with a long size. Both are fixed at construction, and toString prints them
 * in the form "CleanSingleAppCacheScanDoneEvent [PackageName=..., Size=...]".
 */
package com.my.file.free.function.scanframe.clean.event;

public class CleanSingleAppCacheScanDoneEvent {

    private String PackageName;
    private long Size;

    public CleanSingleAppCacheScanDoneEvent(String PackageName, long Size) {
        this.PackageName = PackageName;
        this.Size = Size;
    }

    @Override
    public String toString() {
        return "CleanSingleAppCacheScanDoneEvent [PackageName=" + PackageName + ", Size=" + Size + "]";
    }
}
