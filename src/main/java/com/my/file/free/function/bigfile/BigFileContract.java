/*
 * Declares the screen callbacks BigFilePresenter uses to drive the big-file list: data and loading
 * display, selection mode and counts, opening a file and the empty-state view.
 */
package com.my.file.free.function.bigfile;

import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.BigFileBean;

import java.util.List;

public class BigFileContract {

    /**
     * Package-private, so only classes in this package can implement or call it.
     */
    interface View2 {


        void setSelectBtnResId(int resId);

        void openFile(BaseDataBean file);

        void showData(List<BigFileBean> groupList);

        void showLoading(boolean visible);

        void updateSelectedCount(int count);

        void setSelectMode(boolean showMode);

        void notifyDataChanged();

        void showEmptyView();

        void hideEmptyView();
    }

}
