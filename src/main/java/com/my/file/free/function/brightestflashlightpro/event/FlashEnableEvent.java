/*
 * Event with one flag. EventFactory.enableFlash reuses one shared instance and overwrites that
 * flag.
 */
package com.my.file.free.function.brightestflashlightpro.event;

public class FlashEnableEvent {
    public boolean enabled;
}
