/*
 * Event that carries one public boolean flag, enabled, fixed by the constructor.
 */
package com.my.file.free.eventbus;

public class SwitchEvent {

    public boolean enabled;

    public SwitchEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
