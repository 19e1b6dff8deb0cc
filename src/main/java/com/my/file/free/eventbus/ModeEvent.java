package com.my.file.free.eventbus;

/**
 * mode is expected to be firstMode (1) or secondMode (2); the constructor does not check.
 */
public class ModeEvent {

    public static int firstMode = 1;
    public static int secondMode = 2;
    //1, first mode or 2, second mode
    public int mode;
    public ModeEvent(int mode){
        this.mode = mode;

    }
}
