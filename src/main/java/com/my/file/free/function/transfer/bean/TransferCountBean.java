/*
 * Tracks one transfer item with its row and column, and counts how many items in a related list
 * have reached a completed stage.
 */
package com.my.file.free.function.transfer.bean;

import java.util.List;

public class TransferCountBean {
    public TransferItemBean item;
    public boolean selected;
    public List<TransferGateDataItemBean> beanList;
    public int rowIndex;
    public int columnIndex;
    public boolean countCached = false;

    public TransferCountBean(TransferItemBean item, boolean selected, List<TransferGateDataItemBean> beanList, int row, int col) {
        this.item = item;
        this.selected = selected;
        this.beanList = beanList;
        this.rowIndex = row;
        this.columnIndex = col;
    }

    /**
     * The data of each beanList entry must be a TransferCountBean. Once every entry is completed,
     * the count is cached, and later calls return beanList.size() without checking stages. For
     * example, 2 of 3 completed returns 2 and caches nothing, while an empty list returns 0 and is
     * cached at once.
     */
    public int getCompletedCount() {
        int completedCount = 0;
        if (beanList != null) {
            if (countCached) {
                completedCount = beanList.size();
            } else {
                List<TransferGateDataItemBean> dataItemBeans = this.beanList;
                for (TransferGateDataItemBean dataItemBean : dataItemBeans) {
                    TransferCountBean countBean = (TransferCountBean) dataItemBean.data;
                    // stages 200 and 201 count as completed
                    if (countBean.item.stage == 200 || countBean.item.stage == 201) {
                        completedCount++;
                    }
                }
                if (completedCount == dataItemBeans.size()) {
                    countCached = true;
                }
            }
        }
        return completedCount;
    }
}
