package com.my.file.free.function.scanframe.bean.common.itemcommon;

import com.my.file.free.commomview.GroupSelectBox.SelectState;
import com.my.file.free.function.scanframe.bean.common.god.BaseBean;

import java.util.HashSet;

/**
 * An item row: its name, paths, group, whether its sub-items are shown, and its select state.
 */
public abstract class ItemBean extends ItemCommon {
    private boolean expanded;
    private SelectState selectState = SelectState.NONE_SELECTED;

    @Override
    public BaseBean.BeanType getBeanType() {
        return BaseBean.BeanType.ITEM;
    }

    /**
     * Each item is its own key, so two items with the same name stay apart.
     */
    @Override
    public String getKey() {
        return getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this));
    }

    public abstract String getName();

    public abstract String getPath();

    public abstract HashSet<String> getPaths();

    public abstract GroupType getGroupType();

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public SelectState getSelectState() {
        return selectState;
    }

    public void setSelectState(SelectState selectState) {
        this.selectState = selectState;
    }

    /**
     * A fully selected item becomes unselected; any other state becomes fully selected.
     */
    public void toggleSelectState(SelectState current) {
        setSelectState(current == SelectState.ALL_SELECTED ? SelectState.NONE_SELECTED : SelectState.ALL_SELECTED);
    }

    public boolean isAllSelected() {
        return selectState == SelectState.ALL_SELECTED;
    }

    public boolean isNoneSelected() {
        return selectState == SelectState.NONE_SELECTED;
    }
}
