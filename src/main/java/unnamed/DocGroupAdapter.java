/*
 * Lists document files grouped by time in a one-column grouped grid. Each group header shows a
 * date, an expand indicator and a check-all button, and each child row shows a thumbnail, name,
 * modified time and size. Check state is kept in step in three places: CompressSelectionManager
 * holds the chosen beans, each bean's isSelected flag mirrors it, and a group's isSelected flag is
 * set once every child is checked. Every check change posts a SearchEvent on the default EventBus.
 * Tapping a row opens RecentImageActivity over all the paths in that row's group.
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
import com.my.file.free.function.trash.adapter.ItemCheckBox;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.util.DateUtils;
import com.my.file.free.util.FileSizeFormatter2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The group type is generic, but children are always read back as BaseDataBean through getChild
 * and getChildren.
 */
public class DocGroupAdapter<T extends BaseTimeGroup> extends AbstractGridAdapter {


    /**
     * Starts as an empty list so the count methods return 0 before setGroups supplies data.
     */
    private List<T> groups;


    private final LayoutInflater inflater;

    public DocGroupAdapter(Context context) {
        super(context, 0);

        this.context = context;
        groups = new ArrayList<T>();

        inflater = LayoutInflater.from(context);

    }

    public void setGroups(List<T> groups) {
        // Keeps the caller's list by reference; later edits to it only show after another
        // notifyDataSetChanged.
        this.groups = groups;
        notifyDataSetChanged();
    }


    @Override
    public int getColumnCount() {
        // A single column per row, unlike the four columns of the picture grid.
        return 1;
    }


    private class DocGroupHolder {
        TextView groupName;
        ImageView checkAll;
        ImageView groupCheckButton;
    }

    private class DocChildHolder {
        View itemView;
        ItemCheckBox checkBox;

        View dividerLine;
        ImageView icon;
        TextView nameText;
        TextView timeText;
        TextView sizeText;
        View leftBlank;
        ImageView checkButton;

        /**
         * Each child view is looked up once here; the holder is stored as the row's tag so
         * recycled rows can skip the lookups.
         */
        DocChildHolder(View v) {
            itemView = v;
            dividerLine = v.findViewById(R.id.v_child_divider_line);
            timeText = (TextView) v.findViewById(R.id.tv_app_time);
            icon = (ImageView) v.findViewById(R.id.iv_app_icon);
            nameText = (TextView) v.findViewById(R.id.tv_app_name);
            sizeText = (TextView) v.findViewById(R.id.tv_app_size);
            checkBox = (ItemCheckBox) v.findViewById(R.id.icb_child_check);
            leftBlank = v.findViewById(R.id.v_icon_left_blank);
            checkButton = (ImageView) v.findViewById(R.id.item_image_check_btn);
        }
    }

    @Override
    public View getItemView(final int groupPosition, final int childPosition, View convertView) {
        final DocChildHolder holder;

        // A null convertView is inflated and tagged with a new holder; otherwise the holder from
        // an earlier inflate is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_doc_child2, null);
            holder = new DocChildHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DocChildHolder) convertView.getTag();
        }
        // bean and children are captured as finals, so the click listeners set below act on the
        // item bound now; each rebind replaces both listeners.
        final BaseDataBean bean = groups.get(groupPosition).getChild(childPosition);
        final List<BaseDataBean> children=groups.get(groupPosition).getChildren();
        Glide.with(context).load(bean.fullPath).into(holder.icon);
        holder.nameText.setText(bean.fileName);
        holder.timeText.setText(DateUtils.formatSlashDateTime(bean.lastModify));
        holder.sizeText.setText(FileSizeFormatter2.formatSize(bean.size));

        // The selection manager decides the check state, and the button and bean.isSelected are
        // rewritten from it on every bind, so a recycled row never keeps the previous item's
        // check.
        if (CompressSelectionManager.getInstance().contains(bean)) {
            holder.checkButton.setSelected(true);
            bean.isSelected = true;
        } else {
            holder.checkButton.setSelected(false);
            bean.isSelected = false;
        }

        final DocChildHolder finalHolder = holder;
        holder.checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v.isSelected() still holds the state from before this tap, so true means the
                // user is unchecking. For example, a checked button is tapped: the bean flag
                // becomes false, the bean leaves the manager, and if the group was fully checked
                // its flag is cleared and the list redraws.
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
                        // The group flag is set only when the scan reaches the last index without
                        // meeting an unchecked child; the tapped bean already counts because its
                        // flag was set above. For example, with three children where the first two
                        // are checked and the third is tapped, i reaches 2 and the group becomes
                        // selected.
                        for (int i = 0; i < children.size(); i++) {
                            if (groups.get(groupPosition).getChild(i).isSelected) {
                                if (i == children.size() - 1) {
                                    groups.get(groupPosition).isSelected = true;
                                    notifyDataSetChanged();
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }
                EventBus.getDefault().post(new SearchEvent());
                // The button is inverted last, after the manager and the flags are updated; v is
                // this same button.
                finalHolder.checkButton.setSelected(!v.isSelected());
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Collects every path in the group so the viewer can page through them,
                    // starting at the tapped child's index.
                    ArrayList<String> tempList = new ArrayList<String>();
                    for (int i = 0; i < children.size(); i++) {
                        tempList.add(children.get(i).fullPath);
                    }
                    RecentImageActivity.start(v.getContext(), tempList, childPosition, true);
            }
        });


        return convertView;
    }


    @Override
    public int getGroupItemCount(int groupPosition) {
        // An empty group list and a group whose children are null both give 0.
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

        int pic_spacing = 0;

        // Converts a dp spacing to pixels with rounding; with pic_spacing at 0 the result is 0 for
        // any density.
        return (int) (pic_spacing * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public int getRowBackgroundColor() {

        return 0;
    }

    @Override
    public int getGroupCount() {
        // A null or empty list gives 0 groups instead of throwing.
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

        DocGroupHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_picture_group_bar1, parent, false);

            holder = new DocGroupHolder();

            holder.groupName = (TextView) convertView.findViewById(R.id.tv_group_name);
            holder.checkAll = (ImageView) convertView.findViewById(R.id.check_all);
            holder.groupCheckButton = (ImageView) convertView.findViewById(R.id.item_image_check_btn);
            convertView.setTag(holder);
        } else {

            holder = (DocGroupHolder) convertView.getTag();

        }
        if (holder != null) {

            // Read before the listener is set. An empty date clears the label text.
            String date = groups.get(groupPosition).getWithinTimeStr();

            // The header is redrawn from the group flag on every bind because header views are
            // recycled.
            if (groups.get(groupPosition).isSelected) {
                holder.groupCheckButton.setSelected(true);
            } else {
                holder.groupCheckButton.setSelected(false);
            }

            final DocGroupHolder finalHolder = holder;
            holder.groupCheckButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checking or unchecking a group pushes the new state to every child's flag
                    // and to the selection manager, then redraws so the child rows pick up the
                    // change.
                    final List<BaseDataBean> children = groups.get(groupPosition).getChildren();
                    // Read before anything changes: true when the button was unchecked and the
                    // group is now being checked.
                    final boolean isCheck = !v.isSelected();
                    groups.get(groupPosition).isSelected = isCheck;
                    for (int i = 0; i < children.size(); i++) {
                        BaseDataBean bean = children.get(i);
                        children.get(i).isSelected = isCheck;
                        if (isCheck) {
                            CompressSelectionManager.getInstance().select(bean);
                        } else {
                            CompressSelectionManager.getInstance().deselect(bean);
                        }
                    }
                    finalHolder.groupCheckButton.setSelected(!v.isSelected());
                    notifyDataSetChanged();
                    EventBus.getDefault().post(new SearchEvent());
                }
            });

            holder.groupName.setText(TextUtils.isEmpty(date) ? "" : date);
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

}
