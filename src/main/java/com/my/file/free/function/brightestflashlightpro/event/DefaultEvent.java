/*
 * Empty event type; EventFactory hands out one shared instance through getDefaultEvent.
 */
package com.my.file.free.function.brightestflashlightpro.event;

public class DefaultEvent {
}
