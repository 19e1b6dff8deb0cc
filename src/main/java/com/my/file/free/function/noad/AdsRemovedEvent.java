/*
 * Carries no data; posting it signals that ads were removed.
 */
package com.my.file.free.function.noad;

/**
 * 去除广告事件发生的事件
 */
public class AdsRemovedEvent {

    public AdsRemovedEvent() {
    }
}
