package com.my.file.free.ad.view;

import android.view.View;

import unnamed.AdSlot;

/**
 * Builds the view of one kind of ad, chosen by its key (the ad kind flags of AdConfig).
 */
public abstract class AdViewFactory {
    private final int key;

    public AdViewFactory(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    public abstract View createView(AdSlot ad);
}
