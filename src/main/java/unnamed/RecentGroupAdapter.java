/*
 * Shows each recent group as a block with a folder name, a time text and a nested ListView. The
 * nested list uses RecentImageAdapter for image groups and RecentFileAdapter otherwise. It gets a
 * fixed height so all its rows show inside the outer list, and the shared SelectionListener2 is
 * passed down to each inner adapter. Tapping the title, or the more button that only file groups
 * with a full list show, opens BrowserActivity on the group's folder.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.function.filebrowser.BrowserActivity;
import com.my.file.free.globaldata.bean.RecentGroupBean;
import com.my.file.free.util.BitmapDisplayUtils;

import java.util.List;

public class RecentGroupAdapter extends BaseAdapter {

    private List<RecentGroupBean> groups;
    private SelectionListener2 selectionListener;

    private Activity activity;

    @Override
    public Object getItem(int position) {
        return getGroup(position);
    }

    public RecentGroupAdapter(Activity activity, List<RecentGroupBean> groups) {
        this.activity = activity;
        this.groups = groups;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    public RecentGroupBean getGroup(int index) {
        return groups.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The application context inflates the block and starts the browser, which is why the
        // intents add FLAG_ACTIVITY_NEW_TASK: starting an activity from a non-activity context
        // requires it.
        final Context context = parent.getContext().getApplicationContext();
        GroupViewHolder holder;
        if (null == convertView) {
            holder = new GroupViewHolder();
            convertView = View.inflate(context, R.layout.item_recent_file_block, null);
            holder.titleGroup = convertView.findViewById(R.id.item_block_title_view_group);
            holder.dirName = (TextView) convertView.findViewById(R.id.item_dir_name);
            holder.withinTime = (TextView) convertView.findViewById(R.id.item_within_time);
            holder.listView = (ListView) convertView.findViewById(R.id.item_block_list_view);
            holder.moreButton = convertView.findViewById(R.id.item_btn_more);
            holder.footer = convertView.findViewById(R.id.item_footer);

            convertView.setTag(R.layout.item_recent_file_block, holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag(R.layout.item_recent_file_block);
        }

        final RecentGroupBean groupBean = getGroup(position);
        holder.dirName.setText(groupBean.getParentPathName());
        holder.withinTime.setText(groupBean.getWithinTimeStr());

        // A new inner adapter is made on every bind, since a recycled block may have shown a
        // different group.
        if (groupBean.isImageType) {
            RecentImageAdapter adapter = new RecentImageAdapter(groupBean);
            holder.listView.setAdapter(adapter);
            adapter.setSelectionListener(selectionListener);
            setImageGridHeight(context, holder.listView);
        } else {
            RecentFileAdapter adapter = new RecentFileAdapter(activity, groupBean);
            holder.listView.setAdapter(adapter);
            adapter.setSelectionListener(selectionListener);
            measureListHeight(holder.listView);
        }
        // Image groups never show the more button; file groups show it only when isListFull is
        // true.
        holder.moreButton.setVisibility(groupBean.isImageType ? View.GONE :
                groupBean.isListFull() ? View.VISIBLE : View.GONE);

        // Only the last block shows the footer, and recycled blocks need it reset to GONE.
        if (position == getCount() - 1) {
            holder.footer.setVisibility(View.VISIBLE);
        } else {
            holder.footer.setVisibility(View.GONE);
        }

        holder.titleGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BrowserActivity.class);
                intent.putExtra("param_path", groupBean.getTitleDirPath());
                intent.putExtra("param_request", 100);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,BrowserActivity.class);
                intent.putExtra("param_path", groupBean.getTitleDirPath());
                intent.putExtra("param_request", 100);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Sums each row's height, measured with unspecified bounds, plus the dividers between rows; a
     * row that throws while measuring counts as 50 dp. Example: three rows of 60 px with a 2 px
     * divider give 180 + 2 × 2 = 184 px.
     */
    private void measureListHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null makes the inner adapter build a fresh row view for each measurement.
            View listItem = adapter.getView(i, null, listView);
            try {
                listItem.measure(0, 0);
                height += listItem.getMeasuredHeight();
            } catch (Exception e) {
                height += BitmapDisplayUtils.dpToPx(50);
                e.printStackTrace();
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = (height + (listView.getDividerHeight() * (adapter.getCount() - 1)));
        listView.setLayoutParams(params);
    }

    /**
     * Each grid row is a third of the screen width minus 30 dp, plus 2 dp, and the total is that
     * times the adapter's row count. Example: on a 1080 px wide screen where dpToPx(30) is 90 and
     * dpToPx(2) is 6, a row is 990 / 3 + 6 = 336 px and two rows give 672 px.
     */
    private void setImageGridHeight(Context context, ListView listView) {
        int spacing = BitmapDisplayUtils.dpToPx(2);
        int length = (context.getResources().getDisplayMetrics().widthPixels - BitmapDisplayUtils.dpToPx(8 * 3 + 6)) / 3 + spacing;
        int height = length * listView.getAdapter().getCount();
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height;
        listView.setLayoutParams(params);
    }

    public void setSelectionListener(SelectionListener2 selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Caches the block's views; the holder is tagged on the view under the layout id.
     */
    private class GroupViewHolder {
        View titleGroup;
        TextView dirName;
        TextView withinTime;
        ListView listView;
        View moreButton;
        View footer;
    }
}
