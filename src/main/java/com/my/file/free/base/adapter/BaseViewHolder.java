/*
 * Row view holder that looks up child views by id once and caches them in a SparseArray, so later
 * lookups skip findViewById. The resize helpers set a view's size only on its first lookup, and
 * setText hides a text view when the text is empty.
 */
package com.my.file.free.base.adapter;

import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }
    /**
     * Cache from id to view; an id that finds nothing is stored as null and searched again on the
     * next call.
     */
    private SparseArray<View> views= new SparseArray<>();

    public <T extends View> T findView(@IdRes int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * The size is applied only when the id is not cached yet, and later calls return the view
     * unchanged. The cast requires the view's parent to be a LinearLayout.
     */
    public <T extends View> T findAndResize(@IdRes int viewId,int height,int width) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
            views.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * Same as findAndResize but with plain ViewGroup.LayoutParams, so any parent type works;
     * height comes before width in the arguments.
     */
    public <T extends View> T findAndResizeGeneric(@IdRes int viewId,int height,int width) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            ViewGroup.LayoutParams layoutParams= view.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public BaseViewHolder setText(@IdRes int viewId, CharSequence text) {
        TextView view = findView(viewId);
        // Null or empty text hides the view (GONE), and any other text shows it, undoing an
        // earlier hide on a reused row.
        if (TextUtils.isEmpty(text))
            view.setVisibility(View.GONE);
        else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public BaseViewHolder setImageRes(@IdRes int viewId, @DrawableRes int resId) {
        ImageView view = findView(viewId);
        view.setImageResource(resId);
        return this;
    }
}
