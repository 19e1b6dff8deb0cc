package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the MoPub SDK (com.mopub.nativeads.NativeAd), which can't be had here.
 * A placeholder native ad: its texts come from the request, its renderer draws it, and a
 * prepared view reports its impression and clicks to the event listener.
 */
public class NativeAd {
    private final MoPubStaticNativeAdRenderer renderer;
    private final String title;
    private final String text;
    private final String callToAction;
    private MoPubNativeEventListener eventListener;
    private boolean destroyed;

    public NativeAd(MoPubStaticNativeAdRenderer renderer, String title, String text, String callToAction) {
        this.renderer = renderer;
        this.title = title;
        this.text = text;
        this.callToAction = callToAction;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        eventListener = listener;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return renderer.createAdView(context, parent);
    }

    public void renderAdView(View view) {
        renderer.renderAdView(view, this);
    }

    public void prepare(final View view) {
        if (destroyed) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onClick(v);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        eventListener = null;
    }

    public interface MoPubNativeEventListener {
        void onClick(View view);
    }
}
