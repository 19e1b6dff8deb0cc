/*
 * Feeds an expandable list of app-lock entries, grouped into named sections, with one header row
 * per group and one row per app. Rows are built through the base adapter's bind hooks, and
 * recycled views are reused through holders stored in the view tag. toggleChildSelection flips an
 * entry's checked flag, reports a statistics event, shows a toast on the UI thread and refreshes
 * the list so the row's lock state is redrawn.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.commomview.GroupSelectBox;
import com.my.file.free.function.applock.model.bean.LockerItem;
import com.my.file.free.function.applock.model.bean.LockerItemList;
import com.my.file.free.util.BitmapDisplayUtils;
import com.my.file.free.util.imageloader.ImageLoader2;

import java.util.List;

public class AppLockFloatAdapter extends ExpandableGroupAdapter2<LockerItemList> {
    /**
     * Divider sizes for a child row: the last child in a group gets a 10dp unindented gap, every
     * other child a 1dp line inset by 68dp.
     */
    private int expandedHeightPx = BitmapDisplayUtils.dpToPx(10.0F);
    private int collapsedHeightPx = BitmapDisplayUtils.dpToPx(1.0F);
    private int childLeftMarginPx = BitmapDisplayUtils.dpToPx(68.0F);

    public AppLockFloatAdapter(List<LockerItemList> list) {
        super(list);
    }

    /**
     * Returns true, overriding the base adapter's false, so child rows can be clicked.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids come from the entries' hashCode; hasStableIds returns false, so the list does not
        // rely on them staying the same across data changes.
        return items.get(groupPosition).getItem(childPosition).hashCode();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return items.get(groupPosition).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getGroupCount() {
        // A null list reports zero groups instead of reaching the base count, which calls
        // items.size().
        return items == null ? 0 : super.getGroupCount();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null group entry reports zero children.
        return items.get(groupPosition) == null ? 0 : super.getChildrenCount(groupPosition);
    }

    @Override
    public View bindGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        // First use inflates the row and caches a holder in its tag; recycled rows reuse that
        // holder instead of looking the views up again.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_applock_float_view_group, parent, false);
            groupViewHolder = new GroupViewHolder(convertView);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        LockerItemList sectionItem = items.get(groupPosition);
        groupViewHolder.titleView.setText(sectionItem.getName());
        // Both branches set the rotation because a recycled header may still carry the previous
        // group's arrow state.
        if (isExpanded) {
            groupViewHolder.arrowView.setRotation(180);
        } else {
            groupViewHolder.arrowView.setRotation(0);
        }

        return convertView;
    }

    @Override
    public View bindChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_applock_float_view, parent, false);
            childViewHolder = new ChildViewHolder(convertView);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        LockerItem locker = items.get(groupPosition).getItem(childPosition);
        ImageLoader2.getInstance().loadIcon(locker.getPackageName(), childViewHolder.iconView);
        childViewHolder.appNameView.setText(locker.getLabel());
        // Both states are written on each bind so a recycled row does not keep another app's lock
        // state.
        if (locker.checked) {
            childViewHolder.selectBox.setState(GroupSelectBox.SelectState.ALL_SELECTED);
        } else {
            childViewHolder.selectBox.setState(GroupSelectBox.SelectState.NONE_SELECTED);
        }
        childViewHolder.contentView.setBackgroundResource(R.drawable.common_item_selector);
        //controller bg and line
        if (isLastChild) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) childViewHolder.bottomView.getLayoutParams();
            lp.height = expandedHeightPx;
            lp.leftMargin = 0;
            childViewHolder.bottomView.setLayoutParams(lp);
        } else {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) childViewHolder.bottomView.getLayoutParams();
            lp.height = collapsedHeightPx;
            lp.leftMargin = childLeftMarginPx;
            childViewHolder.bottomView.setLayoutParams(lp);
        }
        return convertView;
    }

    /**
     * Stores the given list reference and redraws every row.
     */
    public void setItems(List<LockerItemList> list) {
        items = list;
        notifyDataSetChanged();
    }

    public void toggleChildSelection(int groupPosition, int childPosition) {
        // Group or child positions at or past the end of their list are ignored.
        if (items != null && items.size() > groupPosition && items.get(groupPosition).getItems().size() > childPosition) {
            LockerItem item = items.get(groupPosition).getItem(childPosition);
            item.checked = !item.checked;
            // The event name depends on the new state and the group: group 0 reports
            // c000_Locker_pro or c000_Locker_unpro, group 1 the same names ending in Ot, and any
            // other group reports nothing. For example, checking an app in group 1 reports
            // c000_Locker_proOt.
            if (item.checked) {
                switch (groupPosition) {
                    case 0:
                        StatisticsReporter.reportStatisticsFields(new String[]{"c000_Locker_pro"});
                        break;
                    case 1:
                        StatisticsReporter.reportStatisticsFields(new String[]{"c000_Locker_proOt"});
                        break;
                }
            } else {
                switch (groupPosition) {
                    case 0:
                        StatisticsReporter.reportStatisticsFields(new String[]{"c000_Locker_unpro"});
                        break;
                    case 1:
                        StatisticsReporter.reportStatisticsFields(new String[]{"c000_Locker_unproOt"});
                        break;
                }
            }
            // The toast shows the lock tip after checking and the unlock tip after unchecking,
            // then the list is redrawn.
            showLockTip(item.getLabel(), item.checked);
            notifyDataSetChanged();
        }
    }

    /**
     * Posted through TheApplication.runOnUiThread; the toast uses the application context and
     * passes the app name as the format argument of the lock or unlock string.
     */
    private void showLockTip(final String appName, final boolean locked) {
        TheApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (locked) {
                    Toast.makeText(TheApplication.getAppContext(),
                            TheApplication.getAppContext().getString(R.string.app_lock_app_lock_tip, appName), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(TheApplication.getAppContext(),
                            TheApplication.getAppContext().getString(R.string.app_lock_app_unlock_tip, appName), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Caches the header's title and arrow views.
     */
    class GroupViewHolder {
        public TextView titleView;
        public ImageView arrowView;

        GroupViewHolder(View convertView) {
            titleView = (TextView) convertView
                    .findViewById(R.id.item_applock_float_view_group_title);
            arrowView = (ImageView) convertView
                    .findViewById(R.id.item_applock_float_view_group_arrow);
        }
    }

    /**
     * Caches a child row's views; bottomView is the divider resized in bindChildView.
     */
    class ChildViewHolder {
        public ImageView iconView;
        public TextView appNameView;
        public GroupSelectBox selectBox;
        public View contentView;
        public View bottomView;

        ChildViewHolder(View convertView) {
            iconView = (ImageView) convertView
                    .findViewById(R.id.item_applock_float_view_icon);
            appNameView = (TextView) convertView
                    .findViewById(R.id.item_applock_float_view_appname);
            contentView = convertView.findViewById(R.id.item_applock_float_view_content);
            bottomView = convertView
                    .findViewById(R.id.item_applock_float_view_bottom);
            selectBox = (GroupSelectBox) convertView
                    .findViewById(R.id.item_applock_float_view_selectbox);
            // The select box's images are set once here, not on every bind.
            selectBox.setImageSource(R.drawable.app_lock_lock_off, R.drawable.app_lock_lock_on, R.drawable.app_lock_lock_on);
        }
    }

}
