/*
 * Binds each TypeItem into the item_type layout through ItemListAdapter's bindItem callback. It
 * sizes the row to the screen height and shows the item's icon, name and count.
 */
package com.my.file.free.function.transfer.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.base.adapter.BaseViewHolder;
import com.my.file.free.base.adapter.ItemListAdapter;
import com.my.file.free.function.transfer.bean.TypeItem;

public class TypeListAdapter extends ItemListAdapter<TypeItem> {


    public TypeListAdapter(Context context) {
        super(context, R.layout.item_type);
    }

    @Override
    protected void bindItem(BaseViewHolder holder, TypeItem item) {
        LinearLayout linearLayout = (LinearLayout) holder.findView(R.id.parent);
        ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
        // The row height is 125/640 of the screen height. For example, a 1280-pixel screen gives
        // 250 pixels.
        params.height = TheApplication.getInstance().getResources().getDisplayMetrics().heightPixels * 125 / 640;
        linearLayout.setLayoutParams(params);

        // Counts of zero or less show an empty label, so a recycled row never shows a stale
        // number.
        if (item.getCount() > 0) holder.setText(R.id.tv_num, "" + item.getCount());
        else holder.setText(R.id.tv_num, "");
        holder.setImageRes(R.id.iv_icon, item.getIconRes());
        holder.setText(R.id.tv_name, item.getName());
    }
}
