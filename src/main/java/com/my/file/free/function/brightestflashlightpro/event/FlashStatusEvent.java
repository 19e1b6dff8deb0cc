/*
 * Event with one mutable enabled flag. There is no constructor, so the flag is set after creation.
 */
package com.my.file.free.function.brightestflashlightpro.event;

public class FlashStatusEvent {
    public boolean enabled;
}
