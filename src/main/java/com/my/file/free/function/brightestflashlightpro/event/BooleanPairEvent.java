/*
 * Event carrying two public flags, enabled and blinking, which the constructor sets together.
 */
package com.my.file.free.function.brightestflashlightpro.event;

public class BooleanPairEvent {
    public boolean enabled = false;
    public boolean blinking = false;

    public BooleanPairEvent(boolean enabled, boolean blinking) {
        this.enabled = enabled;
        this.blinking = blinking;
    }
}
