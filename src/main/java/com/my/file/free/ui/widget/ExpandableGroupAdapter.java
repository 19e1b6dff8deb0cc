/*
 * Sits between FloatingGroupExpandableListView and the list's real adapter. Every data and view
 * call is passed straight to the wrapped adapter. Expand and collapse events are also recorded
 * here, so isGroupExpanded can be answered without the list. The wrapped adapter's change notices
 * are relayed to whoever watches this wrapper, so the list redraws when the inner data changes.
 */
package com.my.file.free.ui.widget;

import android.database.DataSetObserver;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * Wraps a list's adapter for FloatingGroupExpandableListView: hands every call on to it, passes
 * its data changes on, and keeps which groups are expanded.
 */
public class ExpandableGroupAdapter extends BaseExpandableListAdapter {
    private final BaseExpandableListAdapter adapter;
    /**
     * Expanded state by group position. A group that was never expanded or collapsed reads as
     * false, the SparseBooleanArray default.
     */
    private final SparseBooleanArray expandedGroups = new SparseBooleanArray();

    public ExpandableGroupAdapter(BaseExpandableListAdapter adapter) {
        this.adapter = adapter;
        // Relays the inner adapter's notices. Without this, the list, which observes only the
        // wrapper, would keep showing stale rows.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    /**
     * Answers from the recorded events alone, keyed by position, so the state follows the position
     * rather than the group's data.
     */
    public boolean isGroupExpanded(int groupPosition) {
        return expandedGroups.get(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Recorded before forwarding, and the inner adapter is still told so its own expand hooks
        // run.
        expandedGroups.put(groupPosition, true);
        adapter.onGroupExpanded(groupPosition);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        expandedGroups.put(groupPosition, false);
        adapter.onGroupCollapsed(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return adapter.getGroupCount();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return adapter.getChildrenCount(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return adapter.getGroup(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return adapter.getChild(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return adapter.getGroupId(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return adapter.getChildId(groupPosition, childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return adapter.getGroupView(groupPosition, isExpanded, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return adapter.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return adapter.isChildSelectable(groupPosition, childPosition);
    }

    /**
     * Type counts and types come from the inner adapter, so the list's recycler hands each convert
     * view back to the same kind of view that made it.
     */
    @Override
    public int getGroupTypeCount() {
        return adapter.getGroupTypeCount();
    }

    @Override
    public int getGroupType(int groupPosition) {
        return adapter.getGroupType(groupPosition);
    }

    @Override
    public int getChildTypeCount() {
        return adapter.getChildTypeCount();
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return adapter.getChildType(groupPosition, childPosition);
    }
}
