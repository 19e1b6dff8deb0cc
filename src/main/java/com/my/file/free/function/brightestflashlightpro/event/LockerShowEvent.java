/*
 * Empty event; LockScreenActivity posts it from onNewIntent when the notification-click setting is
 * set.
 */
package com.my.file.free.function.brightestflashlightpro.event;

public class LockerShowEvent {
}
