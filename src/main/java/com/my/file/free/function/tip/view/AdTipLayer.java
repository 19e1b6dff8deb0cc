/*
 * View layer that ties two event-bus subscribers to its window lifetime: it registers them on
 * attach and unregisters them on detach. The isRegistered checks make repeated calls do nothing
 * extra.
 */
package com.my.file.free.function.tip.view;

import com.my.file.free.TheApplication;
import com.my.file.free.eventbus.MainThreadSubscriber;

import unnamed.AdClickEvent;
import unnamed.AdLoadEvent;
import unnamed.AdLoader;

public class AdTipLayer extends TipLayer {
    private int adEntrance;
    private MainThreadSubscriber<AdClickEvent> adSubscriber;
    private MainThreadSubscriber<AdLoadEvent> tipSubscriber;

    /**
     * Subclasses must set this before the layer is attached, since registerEvents reads it to look
     * up cached ads.
     */
    protected final void setAdEntrance(int value) {
        adEntrance = value;
    }

    public void registerEvents() {
        if (!TheApplication.getEventBus().isRegistered(adSubscriber)) {
            TheApplication.getEventBus().register(adSubscriber);
        }
        if (!TheApplication.getEventBus().isRegistered(tipSubscriber)) {
            TheApplication.getEventBus().register(tipSubscriber);
        }

        // Asks the loader to deliver an ad it already holds, so an ad that loaded before
        // attachment still reaches the subscribers.
        if (AdLoader.getInstance().hasCachedAd(adEntrance)) {
            AdLoader.getInstance().notifyCachedAd(adEntrance);
        }

    }

    private void unregisterEvents() {
        if (TheApplication.getEventBus().isRegistered(adSubscriber)) {
            TheApplication.getEventBus().unregister(adSubscriber);
        }
        if (TheApplication.getEventBus().isRegistered(tipSubscriber)) {
            TheApplication.getEventBus().unregister(tipSubscriber);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterEvents();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerEvents();
    }
}
