/*
 * Shows the images of one recent group as one or two rows of three thumbnails, each with a select
 * box. A mask over the sixth cell opens the group folder in BrowserActivity. An ImageModel list
 * built from every child at construction is handed to RecentImageActivity with the tapped index.
 * Tapping a select box flips the bean's isSelected, tells the SelectionListener2 and redraws.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.function.filebrowser.BrowserActivity;
import com.my.file.free.function.image.modle.ImageModel;
import com.my.file.free.function.recent.RecentImageActivity;
import com.my.file.free.function.recent.RecentStatistics;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.RecentGroupBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecentImageAdapter extends BaseAdapter {

    private final List<BaseDataBean> children;
    private SelectionListener2 selectionListener;
    private RecentGroupBean group;

    private ArrayList<ImageModel> imageModels = new ArrayList<>();

    @Override
    public Object getItem(int position) {
        return getChild(position);
    }

    public RecentImageAdapter(RecentGroupBean group) {
        this.group = group;
        children = group.getChildren();
        // Each ImageModel gets the isSelected value as it is now, so later toggles in this adapter
        // do not show in imageModels.
        imageModels.clear();
        for (BaseDataBean child : children) {
            imageModels.add(new ImageModel(child.fullPath, 0, child.isSelected, 0L));
        }
    }

    @Override
    public int getCount() {
        // There are two rows only when more than three children exist, so at most six images show,
        // e.g. four children give rows for indices 0 to 5 with cells 4 and 5 hidden.
        return children.size() > 3 ? 2 : 1;
    }

    public BaseDataBean getChild(int index) {
        return children.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext().getApplicationContext();
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.inner_item_picture, null);
            holder.images[0] = (ImageView) convertView.findViewById(R.id.inner_item_pic1);
            holder.images[1] = (ImageView) convertView.findViewById(R.id.inner_item_pic2);
            holder.images[2] = (ImageView) convertView.findViewById(R.id.inner_item_pic3);
            holder.selectBoxes[0] = (ImageView) convertView.findViewById(R.id.inner_item_pic_select1);
            holder.selectBoxes[1] = (ImageView) convertView.findViewById(R.id.inner_item_pic_select2);
            holder.selectBoxes[2] = (ImageView) convertView.findViewById(R.id.inner_item_pic_select3);
            holder.mask = (TextView) convertView.findViewById(R.id.inner_item_pic_mask);
            convertView.setTag(R.layout.inner_item_picture, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.layout.inner_item_picture);
        }

        final int size = children.size();
        // Row position covers child indices position × 3 to position × 3 + 2. For example, row 1
        // of a group with five children covers 3, 4 and 5, and 5 is past the end so its cell is
        // hidden.
        for (int i = 0; i < 3; i++) {
            final int index = position * 3 + i;
            if (index < size) {
                final int itemIndex = index;
                final BaseDataBean bean = children.get(index);
                com.bumptech.glide.Glide.with(parent.getContext())
                        .load(new File(bean.fullPath))
                        .placeholder(R.drawable.default_place_holder_image)
                        .into(holder.images[i]);
                holder.selectBoxes[i].setImageResource(bean.isSelected ? R.drawable.choose_all :
                        R.drawable.choose_none_gray);
                // Index 5 is the last cell of the second row and the only one with the mask; with
                // six or more children it covers an image and leads to the whole folder.
                if (index == 5) {
                    holder.mask.setVisibility(View.VISIBLE);
                    holder.mask.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, BrowserActivity.class);
                            intent.putExtra("param_path", group.getTitleDirPath());
                            intent.putExtra("param_request", 100);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });
                }
                // itemIndex is a final copy of index, so the listener opens the viewer at this
                // cell's position in imageModels, which holds every child, not only the six shown.
                holder.images[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RecentImageActivity.start(context, imageModels, itemIndex);
                        RecentStatistics.logEvent("c000_recent_single");
                    }
                });
                holder.selectBoxes[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the bean itself, then rebinds so the check image changes.
                        bean.isSelected = !bean.isSelected;
                        if (null != selectionListener) {
                            selectionListener.onSelectionChanged();
                        }
                        notifyDataSetChanged();
                        RecentStatistics.logEvent("c000_recent_select");
                    }
                });
            } else {
                // Cells past the end are hidden, and the mask is reset only for index 5.
                holder.images[i].setVisibility(View.GONE);
                holder.selectBoxes[i].setVisibility(View.GONE);
                if (index == 5) {
                    holder.mask.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    public void setSelectionListener(SelectionListener2 selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Holds a row's three image views and select boxes by column, plus the single mask.
     */
    private class ViewHolder {
        TextView mask;
        ImageView[] images = new ImageView[3];
        ImageView[] selectBoxes = new ImageView[3];
    }
}
