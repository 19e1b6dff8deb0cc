/*
 * Plain holder for one item's selected and enabled flags.
 */
package com.my.file.free.function.transfer;

public class SelectionState {
    public boolean selected;
    public boolean enabled;
}
