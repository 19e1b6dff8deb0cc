/*
 * Shows a four-column grid of sort choices. The first row holds four text headers, and the two
 * rows below hold one icon per column from sortIcons. Grid positions double as sort codes: 4
 * titles are added, then 8 icons, so positions 0-3 are headers and 4-11 are choices. The position
 * passed in is highlighted. Clicking a different icon cell moves the highlight, reports that
 * position to the listener and closes the dialog.
 */
package com.my.file.free.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.my.file.free.R;
import com.my.file.free.base.adapter.BaseViewHolder;
import com.my.file.free.base.adapter.ItemClickListener;
import com.my.file.free.base.adapter.ItemListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SortDialog extends ContentDialog {

    private final RecyclerView recyclerView;
    /**
     * The order sets the columns, and the text is used as it stands.
     */
    String[] sortNames = new String[]{"Name", "Data", "Type", "Size"};
    /**
     * Entry i and entry i+4 fall in the same column as sortNames[i], because the grid is four
     * wide.
     */
    int[] sortIcons = new int[]{
            R.drawable.sort_name_ase_select,
            R.drawable.sort_data_ase_select,
            R.drawable.sort_type_ase_select,
            R.drawable.sort_size_ase_select,
            R.drawable.sort_name_des_select,
            R.drawable.sort_data_des_select,
            R.drawable.sort_type_des_select,
            R.drawable.sort_size_des_select};
    private final SortAdapter adapter;

    public SortDialog(Activity context, int sort_by, final OnSortSelectedListener listener) {

        super(context, true);
        View contentView = View.inflate(context, R.layout.dialog_main_sort, null);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler);
        // The span of 4 matches the length of sortNames, so each header sits above its two icons.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        adapter = new SortAdapter(context);
        recyclerView.setAdapter(adapter);

        List<SortItem> items = new ArrayList<>();

        // Titles go in first so they take positions 0-3. The icon loop then gives positions 4-11.
        for (String sortName : sortNames) {
            SortItem item = new SortItem();
            item.title = sortName;
            items.add(item);
        }
        for (int sortIcon : sortIcons) {
            SortItem item = new SortItem();
            item.iconRes = sortIcon;
            items.add(item);
        }
        adapter.setItems(items);
        // sort_by is an adapter position. For example, 4 highlights the first icon of the second
        // row. A value below 4 or above 11 lights no visible icon.
        adapter.setSelectedPosition(sort_by);
        adapter.setItemClickListener(new ItemClickListener<SortItem>() {
            @Override
            public void onItemClick(SortItem item, int position) {
                // Clicking the cell that is already selected does nothing and leaves the dialog
                // open. Clicking a header still closes the dialog, but reports nothing.
                if (position != adapter.getSelectedPosition()) {
                    // The first row only holds the titles; only icon cells select a sort order
                    if (position > 3) {
                        adapter.setSelectedPosition(position);
                        if (listener != null) {
                            listener.onSortSelected(position);
                        }
                    }
                    dismiss();
                }
            }
        });
        setContentView(contentView);
    }

    /**
     * A cell holds either a title or an icon. An iconRes of 0 marks a title cell, and title stays
     * null on icon cells.
     */
    class SortItem {
        public int iconRes = 0;
        public String title = null;
    }

    public interface OnSortSelectedListener {
        void onSortSelected(int position);
    }

    class SortAdapter extends ItemListAdapter<SortItem> {

        /**
         * -1 matches no position, so nothing is highlighted until a position is set.
         */
        private int selectedPosition = -1;

        public SortAdapter(Context context) {
            super(context, R.layout.sort_item);
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            // Every cell is rebound, which clears the old highlight as well as setting the new
            // one.
            notifyDataSetChanged();
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        protected void bindItem(BaseViewHolder holder, SortItem item) {
            holder.setText(R.id.src, item.title);
            if (item.iconRes == 0) {
                // Title cells hide the image, so any selected state set on it below can't be seen.
                holder.findView(R.id.imag).setVisibility(View.GONE);
            } else {
                holder.findView(R.id.imag).setVisibility(View.VISIBLE);
                holder.setImageRes(R.id.imag, item.iconRes);
            }

            // The comparison uses the holder's adapter position, the same numbering the click
            // callback reports.
            if (selectedPosition == holder.getAdapterPosition()) {
                holder.findView(R.id.imag).setSelected(true);
            } else {
                holder.findView(R.id.imag).setSelected(false);
            }
        }
    }


}
