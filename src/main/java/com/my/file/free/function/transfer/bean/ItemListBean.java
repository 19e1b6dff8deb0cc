/*
 * Groups a run of transfer items with a selection flag and start and end bounds.
 */
package com.my.file.free.function.transfer.bean;

import java.util.ArrayList;
import java.util.List;

public class ItemListBean {
    public List<TransferItemBean> items = new ArrayList<>();
    public List<TransferItemBean> otherItems;
    public boolean selected;
    public int startIndex;
    public int endIndex;

    public ItemListBean(List<TransferItemBean> list,
                        List<TransferItemBean> otherItems,
                        boolean selected,
                        int startIndex,
                        int endIndex) {
        // Copies the elements into this bean's own list, so later changes to the caller's list do
        // not show here. otherItems is kept by reference, and list must not be null.
        this.items.addAll(list);
        this.selected = selected;
        this.otherItems = otherItems;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }
}
