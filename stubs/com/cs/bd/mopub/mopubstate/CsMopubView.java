/*
 * A frame reporting its own height as ad height; destroy drops the listener and children, and
 * nothing calls the listener.
 */
package com.cs.bd.mopub.mopubstate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mopub.mobileads.MoPubErrorCode;

/**
 * Stand-in for the maker's MoPub banner wrapper (com.cs.bd.mopub.mopubstate.CsMopubView), which can't be had here.
 * A banner frame; the placeholder SDK never fills it.
 */
public class CsMopubView extends FrameLayout {
    private MopubBannerListener listener;
    private boolean destroyed;

    public CsMopubView(Context context) {
        super(context);
    }

    public CsMopubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBannerAdListener(MopubBannerListener listener) {
        this.listener = listener;
    }

    public int getAdHeight() {
        return getHeight();
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        removeAllViews();
    }

    public interface MopubBannerListener {
        void onBannerLoaded(CsMopubView view);

        void onBannerFailed(CsMopubView view, MoPubErrorCode errorCode);

        void onBannerClicked(CsMopubView view);

        void onBannerExpanded(CsMopubView view);

        void onBannerCollapsed(CsMopubView view);
    }
}
