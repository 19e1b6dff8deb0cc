/*
 * Feeds an ExpandableListView with download groups as headers and their files as rows, with an
 * optional selection mode. The adapter keeps the caller's group list and reads and flips selection
 * flags on the beans themselves, so selection state lives in the data, not in the views. Clicks
 * and long clicks change that state, call notifyDataSetChanged to redraw, and report to a
 * SelectionListener so the owner can recount the selection. Rows show a thumbnail chosen by file
 * kind, plus name, date and size.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.my.file.free.R;
import com.my.file.free.function.download.DownloadStatistics;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.DownloadGroupBean;
import com.my.file.free.ui.view.WatermarkTransformation;
import com.my.file.free.util.DateUtils;
import com.my.file.free.util.FileSizeFormatter2;
import com.my.file.free.util.imageloader.ImageLoader2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadFileAdapter extends BaseExpandableListAdapter {
    /**
     * The list is kept by reference, so changes the owner makes to it appear after the next
     * notifyDataSetChanged.
     */
    private List<DownloadGroupBean> groupBeans;
    /**
     * When true, group and row check icons are shown and a row click toggles selection instead of
     * opening the file.
     */
    private boolean selectMode = false;
    private SelectionListener listener;

    public DownloadFileAdapter(List<DownloadGroupBean> groupBeans) {
        this.groupBeans = groupBeans;
    }

    /**
     * Redraws everything so every visible check icon appears or hides at once.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groupBeans.size();
    }

    @Override
    public int getChildrenCount(int i) {
        return groupBeans.get(i).getChildCount();
    }

    public DownloadGroupBean getGroupBean(int index) {
        return groupBeans.get(index);
    }

    public BaseDataBean getChildBean(int indexGroup, int indexChild) {
        return groupBeans.get(indexGroup).getChild(indexChild);
    }

    @Override
    public Object getGroup(int i) {
        return getGroupBean(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        return getChildBean(i, i1);
    }

    @Override
    public long getGroupId(int i) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, final ViewGroup viewGroup) {
        ItemHolder itemHolder;
        if (view == null) {
            itemHolder = new ItemHolder();
            view = View.inflate(viewGroup.getContext().getApplicationContext(), R.layout.group_download_file, null);
            itemHolder.groupTime = (TextView) view.findViewById(R.id.group_zip_time);
            itemHolder.groupCheck = (ImageView) view.findViewById(R.id.group_zip_iv);
            itemHolder.indicator = (ImageView) view.findViewById(R.id.item_download_indicator);
            // The holder is stored with the layout id as the tag key, so header rows and file rows
            // each find their own holder even though both use the ItemHolder class.
            view.setTag(R.layout.group_download_file, itemHolder);
        } else {
            itemHolder = (ItemHolder) view.getTag(R.layout.group_download_file);
        }
        final DownloadGroupBean groupBean = getGroupBean(i);
        itemHolder.groupTime.setText(groupBean.getDownloadTitle());
        itemHolder.groupCheck.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        itemHolder.groupCheck.setImageResource(groupBean.getSelectIconRes());
        // b is the expanded flag: an expanded group shows the down arrow and a collapsed one the
        // up arrow.
        itemHolder.indicator.setImageResource(b ? R.drawable.down_indicator : R.drawable.up_indicator);

        // A new listener is set on every bind so a recycled header acts on the group it shows now,
        // not the one it was first built for.
        itemHolder.groupCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The group bean changes its own state; the redraw then reads the new icon through
                // getSelectIconRes, and the listener lets the owner recount.
                groupBean.switchGroupState();
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onSelectionChanged();
                }
                DownloadStatistics.track("c000_down_sortselect");
            }
        });

        return view;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        final Context context = viewGroup.getContext().getApplicationContext();
        ItemHolder itemHolder;

        if (view == null) {
            itemHolder = new ItemHolder();
            view = View.inflate(context, R.layout.item_download_file, null);
            itemHolder.icon = (ImageView) view.findViewById(R.id.item_zip_icon);
            itemHolder.nameText = (TextView) view.findViewById(R.id.item_zip_name);
            itemHolder.sizeText = (TextView) view.findViewById(R.id.item_zip_size);
            itemHolder.timeText = (TextView) view.findViewById(R.id.item_zip_time);
            itemHolder.childCheck = (ImageView) view.findViewById(R.id.item_zip_checkbox);
            itemHolder.divider = view.findViewById(R.id.item_zip_divider);
            view.setTag(R.layout.item_download_file, itemHolder);
        } else {
            itemHolder = (ItemHolder) view.getTag(R.layout.item_download_file);
        }

        final BaseDataBean child = getChildBean(i, i1);
        if (child != null) {
            // The thumbnail source is picked by flag in this order: APK files through ImageLoader2
            // with the app icon as fallback, image and video files through Glide, and the bean's
            // own file icon for anything else.
            if (child.isFlag(BaseDataBean.FLAG_APK)) {
                ImageLoader2.getInstance().displayImage(child.fullPath, itemHolder.icon, R.drawable.app_icon);
            } else if (child.isFlag(BaseDataBean.FLAG_IMAGE)) {
                com.bumptech.glide.Glide.with(viewGroup.getContext()).load(new File(child.fullPath)).asBitmap().into(itemHolder.icon);
            } else if (child.isFlag(BaseDataBean.FLAG_VIDEO)) {
                // Videos get a center crop plus a watermark overlay, show the video folder icon
                // while loading and skip the disk cache.
                com.bumptech.glide.Glide.with(viewGroup.getContext()).load(new File(child.fullPath)).asBitmap()
                        .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(context),
                        new WatermarkTransformation(context)}).placeholder(R.drawable.icon_video_folder).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.NONE).into(itemHolder.icon);
            } else {
                itemHolder.icon.setImageResource(child.getFileIcon());
            }

            itemHolder.nameText.setText(child.fileName);
            itemHolder.timeText.setText(DateUtils.formatSlashDateTime(child.lastModify));
            itemHolder.sizeText.setText(FileSizeFormatter2.formatSize(child.size));
            itemHolder.childCheck.setImageResource(child.isSelected ? R.drawable.choose_all : R.drawable.choose_none);
        }

        // Set outside the null check so the check icon follows the mode even when no child bean is
        // found.
        itemHolder.childCheck.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        // The last row of a group hides its divider; with 3 children, row index 2 has none.
        if (i1 == getChildrenCount(i) - 1) {
            itemHolder.divider.setVisibility(View.GONE);
        } else {
            itemHolder.divider.setVisibility(View.VISIBLE);
        }
        // A long press flips select mode and the pressed file together, so entering the mode
        // selects that file; returning true consumes the event so the click listener does not also
        // fire.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectMode = !selectMode;
                child.isSelected = !child.isSelected;
                if (listener != null) {
                    listener.onSelectAllChanged(selectMode);
                }
                notifyDataSetChanged();
                return true;
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In select mode a click toggles the file and nothing opens; outside it the file
                // goes to onItemClicked. selectMode does not change between the two checks, so
                // only one of them runs.
                if (selectMode) {
                    child.isSelected = !child.isSelected;
                    if (listener != null) {
                        listener.onSelectionChanged();
                    }
                    notifyDataSetChanged();
                    DownloadStatistics.track("c000_down_select");
                }
                if (listener != null && !selectMode) {
                    listener.onItemClicked(child);
                }
            }
        });
        return view;
    }

    /**
     * Collects every child path of groups whose groupTitleFlag is FLAG_IMAGE. The children's own
     * isSelected is not consulted.
     */
    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> result = new ArrayList<>();
        for (DownloadGroupBean groupBean : groupBeans) {
            if (groupBean.groupTitleFlag == BaseDataBean.FLAG_IMAGE) {
                for (BaseDataBean childBean : groupBean.getChildren()) {
                    result.add(childBean.fullPath);
                }
            }
        }
        return result;
    }

    /**
     * Gives the position of path in the list from getSelectedPaths, such as 2 for the third child
     * across FLAG_IMAGE groups; a path that is not found also yields 0.
     */
    public int indexOfPath(String path) {
        List<String> list = getSelectedPaths();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(path)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * One holder class serves both layouts: headers fill only groupTime, groupCheck and indicator,
     * and file rows only the other fields.
     */
    private class ItemHolder {
        ImageView icon;
        TextView nameText;
        TextView timeText;
        TextView sizeText;
        ImageView childCheck;
        View divider;

        TextView groupTime;
        ImageView groupCheck;
        ImageView indicator;
    }
}
