/*
 * Base for expandable list adapters whose groups are ItemList values, each holding its own
 * children. Counts and lookups index straight into the items list, and the framework's view
 * requests are forwarded to bindGroupView and bindChildView, which subclasses implement.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.List;

public abstract class ExpandableGroupAdapter2<T extends ItemList> extends BaseExpandableListAdapter {
    /**
     * Shared with subclasses; the base count and lookup methods do not check it for null.
     */
    protected List<T> items;
    protected Context context;
    protected LayoutInflater layoutInflater;

    @Override
    public Object getGroup(int groupPosition) {
        return getItem(groupPosition);
    }

    /**
     * This constructor leaves context and layoutInflater null; AppLockFloatAdapter uses it and
     * inflates from the parent view's context instead.
     */
    public ExpandableGroupAdapter2(List<T> items) {
        this.items = items;
    }
    public ExpandableGroupAdapter2(List<T> items, Context context) {
        this.items = items;
        this.context = context;
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return items.get(groupPosition).size();
    }

    public T getItem(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition).getItem(childPosition);
    }

    /**
     * Removes by equals and does not call notifyDataSetChanged.
     */
    public void removeItem(T item) {
        items.remove(item);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so they change whenever groups are added, removed or reordered;
        // hasStableIds reports false accordingly.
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
        return bindGroupView(groupPosition, isExpanded, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,View convertView, ViewGroup parent) {
        return bindChildView(groupPosition, childPosition,isLastChild, convertView, parent);
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable unless a subclass overrides this.
        return false;
    }

    public abstract View bindChildView(int groupPosition,int childPosition, boolean isLastChild, View convertView, ViewGroup parent);
    public abstract View bindGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent);
}
