/*
 * Empty event; posting it makes a registered LockScreenActivity call finish.
 */
package com.my.file.free.function.brightestflashlightpro.event;

public class LockActivityFinishEvent {
}
