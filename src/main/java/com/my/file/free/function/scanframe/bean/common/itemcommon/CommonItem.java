package com.my.file.free.function.scanframe.bean.common.itemcommon;

import com.my.file.free.commomview.GroupSelectBox.SelectState;
import com.my.file.free.function.scanframe.bean.common.subitemcommon.SubItemBean;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * An item that can be selected as a whole: a found file, folder or cache entry of one group.
 */
public class CommonItem extends ItemBean {
    private final GroupType groupType;
    private String title;
    private String path;
    private long size;

    public CommonItem(GroupType groupType) {
        this.groupType = groupType;
    }

    @Override
    public boolean isCommonItem() {
        return true;
    }

    @Override
    public GroupType getGroupType() {
        return groupType;
    }

    /**
     * Deleted on clean: an item without sub-items counts as checked unless it is unselected.
     */
    public boolean isChecked() {
        return !isNoneSelected();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getName() {
        return getTitle();
    }

    @Override
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public HashSet<String> getPathSet() {
        HashSet<String> set = new HashSet<>();
        if (getPath() != null) {
            set.add(getPath());
        }
        return set;
    }

    @Override
    public HashSet<String> getPaths() {
        return getPathSet();
    }

    @Override
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public ArrayList getSubItems() {
        return new ArrayList();
    }

    /**
     * Takes the state its sub-items give: all checked, none checked or some. It is called right
     * after one sub-item was flipped, so it never checks them itself. An item without sub-items
     * keeps its own state.
     */
    public void selectAll() {
        ArrayList subItems = getSubItems();
        if (subItems.isEmpty()) {
            return;
        }
        int checked = 0;
        for (Object subItem : subItems) {
            if (((SubItemBean) subItem).isChecked()) {
                checked++;
            }
        }
        if (checked == subItems.size()) {
            setSelectState(SelectState.ALL_SELECTED);
        } else if (checked == 0) {
            setSelectState(SelectState.NONE_SELECTED);
        } else {
            setSelectState(SelectState.MULT_SELECTED);
        }
    }
}
