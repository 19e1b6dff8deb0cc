/*
 * Event that carries a single public boolean, enabled, set at construction.
 */
package com.my.file.free.eventbus;

public class FlagEvent {

    public boolean enabled;

    public FlagEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
