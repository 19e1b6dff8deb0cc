/*
 * Progress value that holds a count and a size, both read through getters; the one-argument
 * constructor fixes size at 0.
 */
package com.my.file.free.eventbus;

public class ProgressEvent {

    int count;
    long size;
    public ProgressEvent(int count, long size){
        this.count = count;
        this.size = size;

    }

    public ProgressEvent(int count){
        this.count = count;
        this.size = 0;
    }

    public int getCount() {
        return count;
    }

    public long getSize() {
        return size;
    }
}
