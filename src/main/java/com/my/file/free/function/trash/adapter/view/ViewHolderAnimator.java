package com.my.file.free.function.trash.adapter.view;

import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;

/**
 * Animations for a single ViewHolder being removed or added back. The WithListener variants take a
 * ViewPropertyAnimatorListener, so callers can react when the animation starts, ends or is
 * cancelled.
 */
public interface ViewHolderAnimator {

    /**
     * Called when an item is removed from the adapter.
     *
     * @param holder The removed view.
     */
    void animateRemove(RecyclerView.ViewHolder holder);

    /**
     * Called when an item is removed from the adapter.
     *
     * @param holder The removed view.
     * @param listener Listener for the animation.
     */
    void animateRemoveWithListener(RecyclerView.ViewHolder holder, ViewPropertyAnimatorListener listener);

    /**
     * Called when an item is added back into the adapter.
     *
     * @param holder The added ViewHolder
     */
    void animateAdd(RecyclerView.ViewHolder holder);

    /**
     * Called when an item is added back into the adapter.
     *
     * @param holder The added ViewHolder
     * @param listener Listener for the animation.
     */
    void animateAddWithListener(RecyclerView.ViewHolder holder, ViewPropertyAnimatorListener listener);

}
