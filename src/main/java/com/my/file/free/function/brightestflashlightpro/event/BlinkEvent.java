package com.my.file.free.function.brightestflashlightpro.event;

/**
 * A blink request: its level and its time level.
 */
public class BlinkEvent {
    public final int blinkLevel;
    public final int timeLevel;

    public BlinkEvent(int blinkLevel, int timeLevel) {
        this.blinkLevel = blinkLevel;
        this.timeLevel = timeLevel;
    }
}
