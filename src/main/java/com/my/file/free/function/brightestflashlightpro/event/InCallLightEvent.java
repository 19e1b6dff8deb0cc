/*
 * Mutable event holding a blink level and a time level. EventFactory exposes one shared public
 * instance of it.
 */
package com.my.file.free.function.brightestflashlightpro.event;

public class InCallLightEvent {
    public int blinkLevel;
    public int timeLevel;

    @Override
    public String toString() {
        return "InCallLightEvent{mBlinkLevel=" + this.blinkLevel + ", mTimeLevel=" + this.timeLevel + '}';
    }
}
