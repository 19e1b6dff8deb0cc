/*
 * Event that names a pager index; LockScreenActivity moves its ViewPager to that page.
 */
package com.my.file.free.function.brightestflashlightpro.event;

public class PageSelectEvent {
    public int page;

    public PageSelectEvent(int page) {
        this.page = page;
    }
}
