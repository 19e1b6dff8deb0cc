/*
 * Empty event type with no fields; EventFactory keeps one shared instance of it.
 */
package com.my.file.free.function.brightestflashlightpro.event;

public class IdleStateEvent {
}
