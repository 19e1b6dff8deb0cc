/*
 * Declares an empty final class that holds no state and cannot be subclassed.
 */
package com.my.file.free.function.scanframe.clean.event;

public final class CleanEventMarkerG {

}
