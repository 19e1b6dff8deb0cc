/*
 * Turns a count into badge text: empty for zero or less, the digits for 1 to 99, and an ellipsis
 * above 99.
 */
package com.my.file.free.function.brightestflashlightpro.event;

public class BadgeCountEvent {
    public String countText = "";

    public BadgeCountEvent(int count) {
        if (count <= 0) {
            this.countText = "";
        } else if (count > 0 && count <= 99) {
            this.countText = count + "";
        } else {
            this.countText = "···";
        }
    }
}
