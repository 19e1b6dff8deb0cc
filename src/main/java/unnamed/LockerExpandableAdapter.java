/*
 * Feeds an expandable list of app-lock groups, where each LockerItemList is a group with a title
 * and each LockerItem is a child row with an icon, a label and a check box. Group and child views
 * are inflated once and then reused through a holder stored in the view's tag. Each child's bottom
 * strip is resized so the last child of a group gets a taller gap with no indent, and other
 * children get a thin strip indented 68dp. toggleChildSelected flips an item's checked flag and
 * redraws, and setGroups swaps the whole list.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.commomview.GroupSelectBox;
import com.my.file.free.function.applock.model.bean.LockerItem;
import com.my.file.free.function.applock.model.bean.LockerItemList;
import com.my.file.free.util.BitmapDisplayUtils;
import com.my.file.free.util.imageloader.ImageLoader2;

import java.util.List;

/** 应用锁的可扩展适配器：列表，分组 */

public class LockerExpandableAdapter extends ExpandableGroupAdapter2<LockerItemList> {
	
	class GroupViewHolder {
		public TextView title;
		public ImageView arrow;
		
		GroupViewHolder(View v) {
			title = (TextView) v.findViewById(R.id.item_applock_float_view_group_title);
			arrow = (ImageView) v.findViewById(R.id.item_applock_float_view_group_arrow);
		}
	}
	
	class ChildViewHolder {
		public ImageView icon;
		public TextView appName;
		public GroupSelectBox selectBox;
		public View content, bottom;
		
		ChildViewHolder(View v) {
			icon = (ImageView) v.findViewById(R.id.item_applock_float_view_icon);
			appName = (TextView) v.findViewById(R.id.item_applock_float_view_appname);
			content = v.findViewById(R.id.item_applock_float_view_content);
			bottom = v.findViewById(R.id.item_applock_float_view_bottom);
			selectBox = (GroupSelectBox) v.findViewById(R.id.item_applock_float_view_selectbox);
			// The three images are for none, some and all selected; some shares the all-selected
			// image, and only the none and all states are set below.
			selectBox.setImageSource(R.drawable.choose_none, R.drawable.choose_all, R.drawable.choose_all);//全未选，部分选中，全选
		}
	}
	
    /**
     * These pixel sizes are converted from dp once per adapter and applied to each child's bottom
     * strip.
     */
    private int expandedHeight = BitmapDisplayUtils.dpToPx(10.0F);
    private int collapsedHeight = BitmapDisplayUtils.dpToPx(1.0F);
    private int childLeftMargin = BitmapDisplayUtils.dpToPx(68.0F);
    
    public LockerExpandableAdapter(List<LockerItemList> items) {
    	super(items);
    }
	
	@Override
	public int getGroupCount() {
		// A null list counts as no groups, so passing null to setGroups shows an empty list.
		return items == null ? 0 : super.getGroupCount();
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		// A null group reports no children; this reads items directly, so the list itself must be
		// non-null here.
		return items.get(groupPosition) == null ? 0 : super.getChildrenCount(groupPosition);
	}

	@Override
	public View bindGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup parent) {
		GroupViewHolder holder;
		if (v == null) {
			Context context = parent.getContext();
			v = LayoutInflater.from(context).inflate(R.layout.item_applock_float_view_group, parent, false);
			holder = new GroupViewHolder(v);
			v.setTag(holder);
		} else {
			holder = (GroupViewHolder) v.getTag();
		}
		
		LockerItemList group = items.get(groupPosition);		
		holder.title.setText(group.getName());
		// Both branches set the rotation because a reused view keeps whatever rotation it had for
		// its last group.
		if (isExpanded) {
			holder.arrow.setRotation(180f);
		} else {
			holder.arrow.setRotation(0f);
		}
		return v;
	}

    @Override
    public View bindChildView(int groupPosition, int childPosition, boolean isLastChild, View v, ViewGroup parent) {
        ChildViewHolder holder;
        if (v == null) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.item_applock_float_view, parent, false);
            holder = new ChildViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ChildViewHolder) v.getTag();
        }
        
        LockerItem item = items.get(groupPosition).getItem(childPosition);
        ImageLoader2.getInstance().display(item.getPackageName(), holder.icon);
        holder.appName.setText(item.getLabel());
        
        // Each branch sets a state, since a reused row would otherwise keep the previous item's
        // check mark.
        if (item.checked) { //全选
        	holder.selectBox.setState(GroupSelectBox.SelectState.ALL_SELECTED);
        } else { //全未选
        	holder.selectBox.setState(GroupSelectBox.SelectState.NONE_SELECTED);
		}
        
        holder.content.setBackgroundResource(R.drawable.common_item_selector);
        // Params are set on both branches because a reused row may have been a last child before,
        // or may not have been.
        if (isLastChild) {
	        //最后一个item，外围距离
        	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.bottom.getLayoutParams();
            params.height = expandedHeight;
            params.leftMargin = 0;
	        holder.bottom.setLayoutParams(params);
        } else {
	        //非最后一个item，外围距离
        	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.bottom.getLayoutParams();
            params.height = collapsedHeight;
            params.leftMargin = childLeftMargin;
	        holder.bottom.setLayoutParams(params);
	    }
		return v;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are hash codes of the group and item objects, and the list is told not to rely on
		// them across data changes.
		return false;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return items.get(groupPosition).hashCode();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return items.get(groupPosition).getItem(childPosition).hashCode();
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	public void setGroups(List<LockerItemList> groups) {
		this.items = groups;
		this.notifyDataSetChanged();
	}
	
	/**
	 * 设置/取消 item选择。
	 */
	public void toggleChildSelected(int groupPosition, int childPosition) {
		// Positions past the end of the groups or of the group's items are ignored without any
		// change.
		if (items == null || items.size() <= groupPosition
				|| items.get(groupPosition).getItems().size() <= childPosition) {
			return;
		}
		
		LockerItem item = items.get(groupPosition).getItem(childPosition);
		// The flag lives on the shared LockerItem, so whoever holds the same list sees the new
		// state.
		item.checked = !item.checked;
		this.notifyDataSetChanged();
	}
}
