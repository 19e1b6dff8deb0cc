/*
 * Adds the checked flag and the parent link that every sub-item row carries. CommonItem.selectAll
 * reads isChecked across a parent's sub-items to set that parent's select state.
 */
package com.my.file.free.function.scanframe.bean.common.subitemcommon;

import com.my.file.free.function.scanframe.bean.common.god.BaseBean;
import com.my.file.free.function.scanframe.bean.common.itemcommon.ItemBean;

/**
 * A sub-item row: checked on its own, and keyed by the item that holds it.
 */
public abstract class SubItemBean extends SubItemCommon {
    /**
     * New sub-items start checked, so selectAll counts them as checked until setChecked(false).
     */
    private boolean checked = true;
    private ItemBean parent;

    @Override
    public BaseBean.BeanType getBeanType() {
        return BaseBean.BeanType.SUB_ITEM;
    }

    @Override
    public String getKey() {
        // The parent is set by BaseGroupItem.addSubItem. Until then, every sub-item without a
        // parent shares the same key.
        return parent != null ? parent.getKey() : "";
    }

    public void setParent(ItemBean parent) {
        this.parent = parent;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public abstract String getName();

    public boolean isAppCache() {
        return false;
    }
}
