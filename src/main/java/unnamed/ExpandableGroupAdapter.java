/*
 * A base adapter for an ExpandableListView whose groups are BaseGroupBean items, each supplying
 * its own child count and children. Counts and lookups of groups and children read straight from
 * the list given to the constructor. Subclasses only build the group and child views, through the
 * two abstract methods.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.my.file.free.globaldata.bean.BaseGroupBean;

import java.util.List;

public abstract class ExpandableGroupAdapter<T extends BaseGroupBean> extends BaseExpandableListAdapter {
    /**
     * The caller's list, held by reference, so later changes to it are what the adapter reads.
     */
    protected List<T> groups;

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    public ExpandableGroupAdapter(List<T> groups) {
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getChildCount();
    }

    public T getGroupItem(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChild(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, so child ids repeat across groups, and hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return createGroupView(groupPosition, isExpanded, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return createChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // No child row can be selected, whatever the subclass draws.
        return false;
    }

    public abstract View createChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);
    public abstract View createGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent);
}
