/*
 * RecyclerView adapter base that holds a list of items, inflates one layout per row into a
 * BaseViewHolder and leaves filling each row to bindItem. When an item click listener is set,
 * binding also wires the row's click to it. An optional type resolver turns each item into a view
 * type that doubles as the layout resource to inflate.
 */
package com.my.file.free.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemListAdapter<T> extends RecyclerView.Adapter {
    protected Context context;
    private int layoutId;
    private LayoutInflater inflater;
    private ItemClickListener<T> itemClickListener;
    protected List<T> items = new ArrayList<>();
    private ItemViewTypeResolver itemTypeResolver;

    public ItemListAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
        inflater = LayoutInflater.from(context);
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        // Keeps the given list itself rather than a copy and redraws every row; later changes to
        // that list need their own notify call.
        this.items = items;
        notifyDataSetChanged();
    }

    protected abstract void bindItem(BaseViewHolder holder, T item);

    public BaseViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // With a type resolver, the view type is the layout to inflate
        if (itemTypeResolver != null)
            layoutId = viewType;
        // With a resolver, the constructor's layoutId field has been overwritten, so every value
        // getViewType returns must be a valid layout resource.
        return new BaseViewHolder(inflater.inflate(layoutId, parent, false));
    }

    public void bindViewHolder(BaseViewHolder holder, int position) {
        T item = items.get(position);
        bindItem(holder, item);
        if (null != itemClickListener) {
            // A new listener is set on each bind and captures this item and position, so a reused
            // row reports its current item.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(item, position);
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns holders from inflateViewHolder.
        bindViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Without a resolver every row gets the default type 0 and is inflated from the
        // constructor's layout.
        return null != itemTypeResolver ? itemTypeResolver.getViewType(items.get(position)) : super.getItemViewType(position);
    }

    public void setItemClickListener(ItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
