/*
 * Empty event type with no fields and no behaviour of its own.
 */
package com.my.file.free.function.brightestflashlightpro.event;

public class LightLevelEvent {
}
