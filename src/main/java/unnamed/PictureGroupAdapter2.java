/*
 * Shows pictures grouped by time in a four-column grid. Each group header carries a date, an
 * expand indicator and a check-all button, and each cell shows a thumbnail, a size label, a check
 * button and a cover drawn over selected pictures. Selection is mirrored across
 * CompressSelectionManager, each bean's isSelected flag and the group's isSelected flag, which is
 * set once every child is checked. Every check change posts a SearchEvent on the default EventBus.
 * Tapping a cell opens RecentImageActivity over all the paths in its group, starting at that cell.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.my.file.free.R;
import com.my.file.free.eventbus.SearchEvent;
import com.my.file.free.function.compress.CompressSelectionManager;
import com.my.file.free.function.recent.RecentImageActivity;
import com.my.file.free.function.transfer.fragment.receive.bean.BaseTimeGroup;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.util.FileSizeFormatter2;
import com.my.file.free.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PictureGroupAdapter2<T extends BaseTimeGroup> extends AbstractGridAdapter {


    /**
     * Kept here so that Glide loading and getItemSpacing use this context.
     */
    private Context mContext;
    /**
     * Starts empty so counts are 0 before setGroups; setGroups replaces it by reference.
     */
    private List<T> groups;


    private final LayoutInflater inflater;

    public PictureGroupAdapter2(Context context) {
        super(context, 1);

        this.mContext = context;
        groups = new ArrayList<T>();

        inflater = LayoutInflater.from(context);

    }

    public void setGroups(List<T> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }


    private class GroupHolder {
        TextView groupName;
        ImageView checkAll;
        ImageView groupCheckButton;
    }

    private class ChildHolder {

        public ImageView image;
        public TextView sizeText;
        public ImageView checkButton;
        public ImageView coverImage;
    }


    @Override
    public View getItemView(final int groupPosition, final int childPosition, View convertView) {
        final ChildHolder holder;
        if (convertView == null) {
            // Cells are recycled: views are looked up once and stored in a holder set as the tag.
            convertView = inflater.inflate(R.layout.item_child_picture1, null);
            holder = new ChildHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.child_img);
            holder.checkButton = (ImageView) convertView.findViewById(R.id.item_image_check_btn);
            holder.sizeText = (TextView)convertView.findViewById(R.id.tv_size);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.iv_cover);
            convertView.setTag(holder);
        } else {

            holder = (ChildHolder) convertView.getTag();

        }

        // Cleared first so a recycled cell drops its old picture before any new load begins.
        holder.image.setImageDrawable(null);

        // Two bounds checks: a position past the group's count, or a null or shorter child list,
        // leaves the cell with only its cleared image.
        if (childPosition < getGroupItemCount(groupPosition)) {
            final List<BaseDataBean> children = groups.get(groupPosition).getChildren();
            if (children != null && children.size() > childPosition) {

                final BaseDataBean bean = children.get(childPosition);
                // Only beans passing isFlag(FLAG_IMAGE) load a thumbnail; others keep the cleared
                // image.
                if (bean != null && bean.isFlag(BaseDataBean.FLAG_IMAGE)) {

                    Glide.with(mContext).load(new File(bean.fullPath)).asBitmap().into(holder.image);

                }
                // The selection manager decides the check state, and the bean flag is rewritten
                // from it so recycled cells match the manager.
                if (CompressSelectionManager.getInstance().contains(bean)) {
                    holder.checkButton.setSelected(true);
                    bean.isSelected = true;
                } else {
                    holder.checkButton.setSelected(false);
                    bean.isSelected = false;
                }
                // The cover follows the freshly synced flag, so it shows only on selected
                // pictures.
                holder.coverImage.setVisibility(bean.isSelected?View.VISIBLE:View.GONE);
                holder.sizeText.setText(FileSizeFormatter2.formatSize(bean.size));

                final ChildHolder finalHolder = holder;
                holder.checkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // v.isSelected() still holds the state from before the tap, so the cover
                        // and the flag both take the new, inverted state. For example, tapping an
                        // unselected cell shows the cover, sets the flag true and adds the bean to
                        // the manager.
                        finalHolder.coverImage.setVisibility(!v.isSelected()?View.VISIBLE:View.GONE);
                        bean.isSelected = !v.isSelected();
                        if (v.isSelected()) {
                            CompressSelectionManager.getInstance().deselect(bean);
                            if (groups.get(groupPosition).isSelected) {
                                groups.get(groupPosition).isSelected = false;
                                notifyDataSetChanged();
                            }
                        } else {
                            CompressSelectionManager.getInstance().select(bean);
                            if (!groups.get(groupPosition).isSelected) {
                                // The group becomes selected only if the loop reaches the last
                                // child without meeting an unchecked one; the tapped bean already
                                // counts because its flag was set above. For example, in a group
                                // of four where cells 0 to 2 are checked and cell 3 is tapped, i
                                // reaches 3, the flag is set, a toast shows and the grid redraws.
                                for (int i = 0; i < children.size(); i++) {
                                    if (groups.get(groupPosition).getChild(i).isSelected) {
                                        if (i == children.size() - 1) {
                                            groups.get(groupPosition).isSelected = true;
                                            ToastUtils.show("选中");
                                            notifyDataSetChanged();
                                        }
                                    } else {
                                        break;
                                    }
                                }
                            }
                        }
                        EventBus.getDefault().post(new SearchEvent());
                        // The button is inverted last, after the manager and the flags are
                        // updated.
                        finalHolder.checkButton.setSelected(!v.isSelected());
                    }
                });
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds the group's full path list so the viewer can swipe through its
                        // pictures from the tapped index.
                        ArrayList<String> tempList = new ArrayList<String>();
                        for (int i = 0; i < children.size(); i++) {
                            tempList.add(children.get(i).fullPath);
                        }
                        RecentImageActivity.start(v.getContext(), tempList, childPosition, true);
                    }
                });


            }
        }

        return convertView;
    }


    @Override
    public int getGroupCount() {
        // A null or empty list gives 0 groups.
        return groups != null && groups.size() != 0 ? groups.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return groups.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {

        // Ids are the positions themselves, both for groups and for children.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return childPosition;
    }

    @Override
    public boolean hasStableIds() {

        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_picture_group_bar1, parent, false);

            holder = new GroupHolder();

            holder.groupName = (TextView) convertView.findViewById(R.id.tv_group_name);
            holder.checkAll = (ImageView) convertView.findViewById(R.id.check_all);
            holder.groupCheckButton = (ImageView) convertView.findViewById(R.id.item_image_check_btn);
            convertView.setTag(holder);
        } else {

            holder = (GroupHolder) convertView.getTag();

        }
        if (holder != null) {

            // Header text and check state are refreshed on every bind because header views are
            // recycled.
            String date = groups.get(groupPosition).getWithinTimeStr();
            holder.groupName.setText(TextUtils.isEmpty(date) ? "" : date);
            if (groups.get(groupPosition).isSelected) {
                holder.groupCheckButton.setSelected(true);
            } else {
                holder.groupCheckButton.setSelected(false);
            }

            final GroupHolder finalHolder = holder;
            holder.groupCheckButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new state is the inverse of the button's current state and is pushed to
                    // the group flag, to every child flag and to the manager; a null child list
                    // only flips the group flag.
                    final List<BaseDataBean> children = groups.get(groupPosition).getChildren();
                    final boolean isCheck = !v.isSelected();
                    groups.get(groupPosition).isSelected = isCheck;
                    for (int i = 0; children != null && i < children.size(); i++) {
                        BaseDataBean bean = children.get(i);
                        children.get(i).isSelected = isCheck;
                        if (isCheck) {
                            CompressSelectionManager.getInstance().select(bean);
                        } else {
                            CompressSelectionManager.getInstance().deselect(bean);
                        }
                    }
                    finalHolder.groupCheckButton.setSelected(!v.isSelected());
                    // Redraws after the loop so visible cells show the new checks and covers.
                    notifyDataSetChanged();
                    EventBus.getDefault().post(new SearchEvent());
                }
            });
            // Expanded groups show the down indicator and collapsed ones the up indicator; the
            // starting value is overwritten in both branches.
            int checkIndicatorId = R.drawable.down_indicator;
            if (isExpanded) {
                checkIndicatorId = R.drawable.down_indicator;
            } else {
                checkIndicatorId = R.drawable.up_indicator;
            }
            holder.checkAll.setImageResource(checkIndicatorId);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {

        // Fixed return value; isEmpty below likewise reports false even when there are no groups.
        return false;
    }

    @Override
    public boolean isEmpty() {

        return false;
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        // Every child gets combined id 0, while a group's combined id is its own id.
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return groupId;
    }


    @Override
    public int getColumnCount() {
        // Four picture cells per row.
        return 4;
    }

    @Override
    public int getGroupItemCount(int groupPosition) {
        if (groups != null && groups.size() != 0) {
            final List<BaseDataBean> children = groups.get(groupPosition).getChildren();
            return children == null ? 0 : children.size();
        }
        return 0;
    }

    @Override
    public int getItemHeight() {

        return 0;
    }

    @Override
    public int getItemSpacing() {

        float pic_spacing = 1.5f;

        // Converts 1.5dp to pixels with rounding: density 3 gives 1.5 × 3 + 0.5 = 5.0, so 5 px;
        // density 2 gives 3.5, cast to 3 px.
        return (int) (pic_spacing * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public int getRowBackgroundColor() {

        return 0;
    }
}
