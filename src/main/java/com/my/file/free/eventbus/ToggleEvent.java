package com.my.file.free.eventbus;

/**
 * Single boolean payload, read directly through the public field.
 */
public class ToggleEvent {

    public boolean enabled;

    /**
     * default constructor
     *
     * @param enabled enabled
     */
    public ToggleEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
