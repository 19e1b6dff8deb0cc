/*
 * A RecyclerView that wraps any adapter it is given in a HeaderFooterAdapter built over this
 * view's own header and footer maps. It shows or hides an empty view as the data changes.
 * setAdapter drops the observer from the previous wrapper, builds a new wrapper, sets grid spans,
 * then registers the observer on the new wrapper. Each observer callback counts only the inner
 * adapter's items, so headers and footers never affect whether the list counts as empty.
 */
package com.my.file.free.base.adapter.wrapper;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

public class WrapperRecyclerView extends RecyclerView {
    private static int HEADER_TYPE_BASE = 1000000;
    private static int FOOTER_TYPE_BASE = 2000000;

    /**
     * These same map instances are handed to every new wrapper, so each wrapper sees the header
     * and footer sets held here.
     */
    private SparseArray<View> headerViews = new SparseArray<>();
    private SparseArray<View> footerViews = new SparseArray<>();

    private HeaderFooterAdapter wrapperAdapter;

    /**
     * The inner adapter from setAdapter; the observer uses its item count and stops early while it
     * is null.
     */
    private Adapter adapter;

    private View emptyView;

    public WrapperRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WrapperRecyclerView(Context context) {
        this(context, null);
    }

    public WrapperRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * A null adapter clears both the wrapper and the list. Otherwise the span lookup is applied
     * only if a GridLayoutManager is already set when this runs, and the observer is registered
     * last.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        //如果Adapter不为空，先处理
        if (this.adapter != null) {
            //反注册观察者
            wrapperAdapter.unregisterAdapterDataObserver(dataObserver);
            this.adapter = null;
        }

        this.adapter = adapter;
        if (adapter == null) {
            wrapperAdapter = null;
            super.setAdapter(null);
            return;
        }
        // The wrapper and observer do not exist yet, so this notification does not reach
        // updateEmptyView.
        this.adapter.notifyDataSetChanged();

        wrapperAdapter = new HeaderFooterAdapter(adapter, headerViews, footerViews);

        super.setAdapter(wrapperAdapter);
        wrapperAdapter.configureGridSpans(this);
        // The observer is on the wrapper, not the inner adapter, so it fires only when the wrapper
        // itself is notified.
        wrapperAdapter.registerAdapterDataObserver(dataObserver);
    }

    /**
     * Every callback ignores the changed range and simply recomputes emptiness, skipping it while
     * no inner adapter is set.
     */
    private AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (adapter == null) return;
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (adapter == null) return;
            updateEmptyView();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            if (adapter == null) return;
            updateEmptyView();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            if (adapter == null) return;
            updateEmptyView();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            if (adapter == null) return;
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (adapter == null) return;
            updateEmptyView();
        }
    };

    //更新emptyView
    private void updateEmptyView() {
        // Zero inner items shows emptyView; any other count hides it with GONE so it takes no
        // space. With no emptyView nothing changes.
        int count = adapter.getItemCount();
        if (emptyView != null) {
            if (count == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }
}
