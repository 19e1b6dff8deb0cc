/*
 * Event pairing a blink-mode flag with a blink level. Both fields are final and set once, and
 * toString prints them for logging.
 */
package com.my.file.free.function.brightestflashlightpro.event;

public class FlashControllerEvent {
    public final boolean blinkMode;
    public final int blinkLevel;

    public FlashControllerEvent(boolean isBlinkMode, int blinkLevel) {
        this.blinkMode = isBlinkMode;
        this.blinkLevel = blinkLevel;
    }

    @Override
    public String toString() {
        return "FlashControllerEvent{mIsBlinkMode=" + this.blinkMode + ", mBlinkLevel=" + this.blinkLevel + '}';
    }
}
