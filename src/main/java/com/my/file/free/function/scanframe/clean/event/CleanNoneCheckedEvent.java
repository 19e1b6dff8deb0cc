package com.my.file.free.function.scanframe.clean.event;

/**
 * Whether nothing in the junk list is checked (NONE) or something is (NOT_NOTE).
 */
public enum CleanNoneCheckedEvent {
    NONE,
    NOT_NOTE
}
