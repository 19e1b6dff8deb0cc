package com.my.file.free.function.scanframe.clean.event;

/**
 * Set done when the residue or the ad-folder rules have been loaded.
 */
public enum CleanDBDataInitDoneEvent {
    RESIDUE,
    AD;

    private volatile boolean done;

    public boolean isDone() {
        return done;
    }

    public void setIsDone(boolean done) {
        this.done = done;
    }

    public boolean isResidue() {
        return this == RESIDUE;
    }
}
