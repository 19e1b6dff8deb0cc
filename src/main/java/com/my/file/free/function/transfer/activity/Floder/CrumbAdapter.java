/*
 * Supplies breadcrumb labels, one string per path segment, to a horizontal list. Each row shows
 * its label with a leading arrow, except the first row. The last row, which is the current folder,
 * is drawn in a darker colour.
 */
package com.my.file.free.function.transfer.activity.Floder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.file.free.R;

import java.util.List;

public class CrumbAdapter extends BaseAdapter {
    /**
     * Kept as the caller's list without copying, so a position indexes straight into it.
     */
    private List<String> crumbs;

    @Override
    public Object getItem(int position) {
        return getCrumb(position);
    }

    CrumbAdapter(List<String> list) {
        crumbs = list;
    }

    @Override
    public int getCount() {
        return crumbs.size();
    }

    public String getCrumb(int pos) {
        return crumbs.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        CrumbViewHolder holer;
        // Row views are recycled. The holder is stored as a tag keyed by the layout id, so a
        // rebound view skips the findViewById lookups.
        if (view == null) {
            holer = new CrumbViewHolder();
            view = View.inflate(parent.getContext(), R.layout.item_main_storage_list_dir, null);
            holer.pathText = (TextView) view.findViewById(R.id.path);
            holer.arrowIcon = (ImageView) view.findViewById(R.id.arrow_left);
            view.setTag(R.layout.item_main_storage_list_dir, holer);
        } else {
            holer = (CrumbViewHolder) view.getTag(R.layout.item_main_storage_list_dir);
        }
        // With three crumbs, position 0 hides its arrow, and position 2 gets the dark colour
        // 0xff333333 while position 1 stays light grey.
        holer.arrowIcon.setVisibility(pos == 0 ? View.GONE : View.VISIBLE);
        holer.pathText.setTextColor(pos == getCount() - 1 ? 0xff333333 : 0xffbbbbbb);
        holer.pathText.setText(getCrumb(pos));
        return view;
    }

    private class CrumbViewHolder {
        TextView pathText;
        ImageView arrowIcon;
    }
}
