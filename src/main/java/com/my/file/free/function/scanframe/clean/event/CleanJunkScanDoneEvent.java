/*
 * Carries one done flag that starts false and changes only through setDone; toString prints its
 * current value.
 */
package com.my.file.free.function.scanframe.clean.event;

public class CleanJunkScanDoneEvent {

    private boolean mIsDone = false;

    public void setDone(boolean done) {
        mIsDone = done;
    }

    @Override
    public String toString() {
        return "CleanJunkScanDoneEvent{" +
                "mIsDone=" + mIsDone +
                '}';
    }
}
