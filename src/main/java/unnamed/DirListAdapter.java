/*
 * Backs a breadcrumb strip of path segments. Each row shows one string, hides the leading arrow on
 * the first segment, and draws the last segment dark and the earlier ones light, so the current
 * directory stands out.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.file.free.R;

import java.util.List;

public class DirListAdapter extends BaseAdapter {
    private List<String> items;
    public DirListAdapter(List<String> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getPath(position);
    }

    public String getPath(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        DirHolder holder;

        if (view == null) {
            holder = new DirHolder();
            view = View.inflate(parent.getContext(), R.layout.item_main_storage_list_dir, null);
            holder.pathText = (TextView) view.findViewById(R.id.path);
            holder.arrowIcon = (ImageView) view.findViewById(R.id.arrow_left);
            // The holder is stored under the layout resource id as key, so the read in the
            // recycled branch must use the same key.
            view.setTag(R.layout.item_main_storage_list_dir, holder);
        } else {
            holder = (DirHolder) view.getTag(R.layout.item_main_storage_list_dir);
        }
        // The first segment has nothing before it, so it gets no separator arrow.
        if (position == 0) {
            holder.arrowIcon.setVisibility(View.GONE);
        } else {
            holder.arrowIcon.setVisibility(View.VISIBLE);
        }
        // Only the last segment, the current directory, gets the dark colour; with three segments,
        // only position 2 is dark.
        if (position == getCount() - 1) {
            holder.pathText.setTextColor(0xFF333333);
        } else {
            holder.pathText.setTextColor(0xFFBBBBBB);
        }
        holder.pathText.setText(getPath(position));
        return view;
    }
    private class DirHolder {
        TextView pathText;
        ImageView arrowIcon;
    }
}
