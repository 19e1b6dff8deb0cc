/*
 * Holds the songs of one music group for an album detail view and keeps their selection in step
 * with the view and, in transfer mode, with the shared transfer selection store. bind must run
 * first: it stores the group, registers a global data listener, sorts the children newest first
 * and copies selection from the transfer store. Selection is stored in each bean's isSelected
 * flag. commitSelection turns those flags into transfer store entries or a list of File objects,
 * and reports counts and the select-all button state to the view. items is the group's own child
 * list, so sorting and flag changes reach anything else that shares that list, such as the
 * adapter.
 */
package com.my.file.free.function.music.subpage;

import com.my.file.free.TheApplication;
import com.my.file.free.function.transfer.SelectionState;
import com.my.file.free.function.transfer.TransferSelectionManager;
import com.my.file.free.function.transfer.bean.FileChild;
import com.my.file.free.globaldata.GlobalData;
import com.my.file.free.globaldata.GlobalFileManager;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.MusicGroupBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MusicGroupPresenter {

    private AlbumDetailContract.AlbumDetailView view;
    private MusicGroupBean musicGroup;
    /**
     * The group's own child list, not a copy. It stays null if bind receives a null group; of the
     * methods here, only setAllSelected and sortByLastModify check for null.
     */
    private List<BaseDataBean> items;
    private boolean transferMode;
    /**
     * Prefix for transfer keys, built as batchKey + "_" + index when commitSelection finds an item
     * unselected.
     */
    private String batchKey;

    /**
     * Registered with the global file manager in bind and removed only by unregisterListener.
     */
    private GlobalData dataListener;

    /**
     * Files of selected items outside transfer mode. It is rebuilt by commitSelection and
     * setAllSelected, and getSelectedFiles returns this same list.
     */
    private ArrayList<File> selectedFiles = new ArrayList<>();

    public MusicGroupPresenter(AlbumDetailContract.AlbumDetailView view) {
        this.view = view;
        // When the data changes the list is re-sorted and every item deselected. The view then leaves
        // select mode with a count of zero.
        dataListener = new GlobalData() {
            @Override
            public void onDataChanged() {
                MusicGroupPresenter.this.sortByLastModify();
                MusicGroupPresenter.this.setAllSelected(false);
                MusicGroupPresenter.this.view.setSelectMode(false);
                MusicGroupPresenter.this.view.updateSelectedCount(0);
                MusicGroupPresenter.this.view.refreshList2();
            }
        };
    }

    /**
     * Order matters here. items must be set before sorting and before selection is copied, and
     * showAlbum runs after both, so the view first draws the sorted, already-selected list.
     */
    public void bind(MusicGroupBean musciGroupBean, boolean transfer, String transferBatchKey) {
        this.transferMode = transfer;
        this.batchKey = transferBatchKey;

        view.showLoading(true);

        GlobalFileManager.getInstance().addListener(this.dataListener);

        this.musicGroup = musciGroupBean;
        if (musicGroup != null){
            this.items = this.musicGroup.getChildren();
        }

        sortByLastModify();
        applySelectionFromTransfers();

        view.showAlbum(musciGroupBean);
        view.showLoading(false);
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * 应用传输缓存中的选择到项
     */
    public void applySelectionFromTransfers() {
        // Flags are overwritten only in transfer mode. Each item is then selected exactly when the
        // transfer store holds it, so any earlier local selection is replaced. Outside transfer
        // mode the flags stay as they are.
        if (transferMode) {
            for (BaseDataBean it : items) {
                if (TransferSelectionManager.getInstance().containsDataBean(it)) {
                    it.isSelected = true;
                } else {
                    it.isSelected = false;
                }
            }
        }

        view.refreshList2();
        view.refreshList();
    }

    /**
     * 提交选中的项
     */
    public void commitSelection() {
        // The loop walks by index because the index is part of the key used to remove unselected
        // items.
        final int total = items.size();
        selectedFiles.clear();
        for (int index = 0; index < items.size(); index++) {
            BaseDataBean it = items.get(index);
            if (it.isSelected) {
                // In transfer mode, each selected song is stored under its full path as a
                // one-element FileChild list flagged as audio, and the bean itself is also added.
                // Nothing is added to selectedFiles in this mode.
                if (transferMode) {
                    List<FileChild> selectedChildren = new ArrayList<>();
                    FileChild selectedChild = new FileChild();
                    selectedChild.fullPath = it.fullPath;
                    selectedChild.fileName = it.fileName;
                    selectedChild.fileSize = it.size;
                    selectedChild.fileType = BaseDataBean.FLAG_AUDIO;

                    selectedChildren.add(selectedChild);

                    TransferSelectionManager.getInstance().putChildren(it.fullPath, selectedChildren, it.mAppPackageName);
                    TransferSelectionManager.getInstance().addDataBean(it);
                } else {
                    selectedFiles.add(new File(it.fullPath));
                }
            } else {
                // Unselected items are removed from the store three ways: by batch key, by path
                // and package, and as a data bean. For example, batchKey "b" and index 3 give the
                // key "b_3".
                String key = batchKey + "_" + index;
                TransferSelectionManager.getInstance().removeChildrenKey(key);
                TransferSelectionManager.getInstance().removeChildrenByKeyOrPath(it.fullPath, it.mAppPackageName);
                TransferSelectionManager.getInstance().removeDataBeanByPath(it);
            }
        }
        if (selectedFiles.size() > 0){
            view.setSelectMode(true);
            // The button state is 2 when every item is selected, 1 when only some are, and 0 when
            // none are. For example, 3 selected out of 10 gives 1 and a count of 3.
            view.updateSelectBtnRes(selectedFiles.size() == total ? 2 : 1);
            view.updateSelectedCount(selectedFiles.size());
        }else {
            view.updateSelectedCount(0);
            view.updateSelectBtnRes(0);
        }

        // In transfer mode, a SelectionState event is posted on the application bus so other
        // screens learn that the shared selection changed.
        if (transferMode) {
            TheApplication.getEventBus().post(new SelectionState());
            view.refreshList();
        }
    }

    /**
     * 取消注册全局数据监听器
     */
    public void unregisterListener() {
        if (dataListener != null) {
            GlobalFileManager.getInstance().removeListener(dataListener);
        }
    }

    /**
     * Clears every flag and selectedFiles, then returns the view to non-select mode with a zero
     * count.
     */
    public void reset() {
        setAllSelected(false);
        view.setSelectMode(false);
        view.updateSelectedCount(0);
        view.updateSelectBtnRes(0);
        view.refreshList2();
    }

    /**
     * If every item is selected, all are cleared; otherwise all are selected. For example, 4 of 5
     * selected selects all 5 and reports 5. An empty list counts as fully selected (0 == 0) and
     * goes through the clearing branch.
     */
    public void toggleSelectAll() {
        int total = items.size();
        int sum = 0;
        for (BaseDataBean item : items) {
            if (item.isSelected) {
                sum++;
            }
        }
        if (sum == total){
            setAllSelected(false);
            view.updateSelectBtnRes(0);
            view.updateSelectedCount(0);
        }else{
            setAllSelected(true);
            view.updateSelectBtnRes(2);
            view.updateSelectedCount(total);
        }
        view.refreshList2();
    }

    public ArrayList<File> getSelectedFiles() {
        return selectedFiles;
    }

    /**
     * 是否设置为选择数据
     */
    private void setAllSelected(boolean select) {
        // Clearing first means repeated calls never build up duplicate files; files are added only
        // when selecting.
        selectedFiles.clear();
        if (items != null) {
            for (BaseDataBean it : items) {
                it.isSelected = select;
                if (select) {
                    selectedFiles.add(new File(it.fullPath));
                }
            }
        }
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * 按最后修改时间降序排序数据列表。
     */
    private void sortByLastModify() {
        if (items != null){
            // Sorts newest first: a larger lastModify comes earlier, so 200 sorts before 100.
            // Equal times keep their relative order because Collections.sort is stable.
            Collections.sort(items, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByModifyTime((BaseDataBean)o1, (BaseDataBean)o2);
                }

                public int compareByModifyTime(BaseDataBean d1, BaseDataBean d2) {
                    if (d1.lastModify == d2.lastModify) {
                        return 0;
                    } else if (d2.lastModify > d1.lastModify) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            });
        }
    }

}
