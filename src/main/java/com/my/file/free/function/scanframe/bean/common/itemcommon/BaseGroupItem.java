package com.my.file.free.function.scanframe.bean.common.itemcommon;

import com.my.file.free.function.scanframe.bean.common.subitemcommon.BaseSubItem;

import java.util.ArrayList;

/**
 * An item that holds sub-items, such as an app's cache folders. While it has sub-items its size is
 * theirs added up.
 */
public class BaseGroupItem extends CommonItem {
    protected ArrayList<BaseSubItem> subItems = new ArrayList<>();

    public BaseGroupItem(GroupType groupType) {
        super(groupType);
    }

    @Override
    public ArrayList getSubItems() {
        return subItems;
    }

    public void addSubItem(BaseSubItem subItem) {
        subItem.setParent(this);
        subItems.add(subItem);
    }

    @Override
    public long getSize() {
        if (subItems.isEmpty()) {
            return super.getSize();
        }
        long size = 0;
        for (BaseSubItem subItem : subItems) {
            size += subItem.getSize();
        }
        return size;
    }
}
