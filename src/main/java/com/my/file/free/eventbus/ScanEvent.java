/*
 * Marker event with no fields; only its type is meaningful.
 */
package com.my.file.free.eventbus;

public class ScanEvent {
}
