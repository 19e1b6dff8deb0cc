/*
 * Declares an empty class that holds no state and defines no behaviour.
 */
package com.my.file.free.function.scanframe.clean.event;

public class CleanEventMarkerF {

}
