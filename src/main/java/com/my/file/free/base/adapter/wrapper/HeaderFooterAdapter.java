/*
 * Wraps another RecyclerView adapter so that fixed header views come before its items and fixed
 * footer views come after them, in one flat position range. Positions below the header count map
 * to headers. The next innerAdapter.getItemCount() positions are shifted down by the header count
 * and handed to the inner adapter, and the rest map to footers. The SparseArray keys of the header
 * and footer maps double as view types, so onCreateViewHolder can recognise a header or footer by
 * its type alone. configureGridSpans makes headers and footers fill a whole grid row.
 */
package com.my.file.free.base.adapter.wrapper;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RecyclerView.Adapter innerAdapter;
    private OnHeaderClickListener headerClickListener;
    private OnFooterClickListener footerClickListener;

    private static int HEADER_TYPE_BASE = 1000000;
    private static int FOOTER_TYPE_BASE = 2000000;

    /**
     * Keys are the view types reported for each header, values are the views; the constructor
     * replaces this map with the caller's own reference.
     */
    private SparseArray<View> headerViews = new SparseArray<>();
    private SparseArray<View> footerViews = new SparseArray<>();

    public HeaderFooterAdapter(RecyclerView.Adapter innerAdapter, SparseArray<View> headerViews, SparseArray<View> footerViews) {
        this.innerAdapter = innerAdapter;
        this.headerViews = headerViews;
        this.footerViews = footerViews;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer keys are checked before delegating, so an inner view type equal to one
        // of those keys would be built as that header or footer.
        if (headerViews.indexOfKey(viewType) >= 0) {
            return wrapInHolder(headerViews.get(viewType));
        } else if (footerViews.indexOfKey(viewType) >= 0) {
            return wrapInHolder(footerViews.get(viewType));
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    /**
     * RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is needed to hold an
     * existing header or footer view.
     */
    private RecyclerView.ViewHolder wrapInHolder(View view) {
        return new RecyclerView.ViewHolder(view) {

        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int headerViewCount = headerViews.size();
        // With 2 headers, positions 0 and 1 are headers, and keyAt(position) picks the header at
        // that index in ascending key order.
        if (position < headerViewCount) {
            //添加点击事件
            if (headerClickListener != null) {
                final View headerView = headerViews.get(headerViews.keyAt(position));
                if (headerView != null) headerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        headerClickListener.onHeaderClick(headerView, getHeaderPosition(headerView));
                    }
                });
            }
        } else {
            // With 2 headers and 5 inner items, position 4 becomes inner position 2, while
            // position 8 gives adjPosition 6 and footer index 6 - 5 = 1.
            int adjPosition = position - headerViewCount;
            int adapterCount = innerAdapter.getItemCount();

            if (innerAdapter != null && adjPosition < adapterCount) {
                //处理innerAdapter相关转化数据
                innerAdapter.onBindViewHolder(holder, adjPosition);
            }

            if (adjPosition >= adapterCount && footerClickListener != null) {
                //添加点击事件
                final View footerView = footerViews.get(footerViews.keyAt(adjPosition - adapterCount));
                if (footerView != null) footerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the footer's index within the footer map, not its position in the
                        // list.
                        footerClickListener.onFooterClick(footerView, footerViews.indexOfValue(footerView));
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        int count = innerAdapter.getItemCount();
        // Headers and footers always add to the inner count, so the list is never empty while any
        // are set.
        return count + headerViews.size() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        int headerViewCount = headerViews.size();
        if (position < headerViewCount) {
            // The header's key is returned as its view type, and onCreateViewHolder uses it to
            // look the view up again.
            return headerViews.keyAt(position);
        } else {
            int adjPosition = position - headerViewCount;
            int adapterCount = innerAdapter.getItemCount();

            int type;
            if (innerAdapter != null && adjPosition < adapterCount) {
                //处理innerAdapter相关转化数据
                type = innerAdapter.getItemViewType(adjPosition);
            } else {
                type = footerViews.keyAt(adjPosition - adapterCount);
            }
            return type;
        }
    }

    /**
     * Gives the header's index in the map, found by a linear search comparing by reference, or -1
     * if the view is not a header.
     */
    public int getHeaderPosition(View view) {
        return headerViews.indexOfValue(view);
    }

    public void configureGridSpans(final RecyclerView recyclerView) {
        //此处GridLayoutManager单独处理
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    boolean isHeader = isHeaderPosition(position);
                    boolean isFooter = isFooterPosition(position);
                    // Headers and footers span the whole row, while each inner item takes one span
                    // whatever the inner adapter's layout.
                    return (isHeader || isFooter) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    private boolean isFooterPosition(int position) {
        // Any position at or after headers plus inner items counts as a footer.
        return position >= (headerViews.size() + innerAdapter.getItemCount());
    }

    private boolean isHeaderPosition(int position) {
        return position < headerViews.size();
    }
}
