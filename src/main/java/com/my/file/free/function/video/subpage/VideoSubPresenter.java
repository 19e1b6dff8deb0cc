/*
 * Keeps the selection of one video group's items in step with the view and, for editable groups,
 * with the shared TransferSelectionManager. load has to run first: it registers a change listener
 * with GlobalFileManager, takes the group's children list, sorts it newest first and, when
 * editable, copies the manager's selection onto each item. Flags are changed on the beans
 * directly, by the adapter or by setAllSelected. commitSelection then writes them into the manager
 * for editable groups, or into the local selectedFiles list otherwise. unregisterListener detaches
 * from GlobalFileManager.
 */
package com.my.file.free.function.video.subpage;

import android.util.Log;

import com.my.file.free.TheApplication;
import com.my.file.free.function.transfer.TransferSelectionManager;
import com.my.file.free.function.transfer.SelectionState;
import com.my.file.free.function.transfer.bean.FileChild;
import com.my.file.free.globaldata.GlobalData;
import com.my.file.free.globaldata.GlobalFileManager;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.VideoGroupBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoSubPresenter {
    //绑定的View
    private VideoAlbumContract.VideoAlbumView view;
    /**
     * Created once per presenter, so the same object is what load registers and unregisterListener
     * removes.
     */
    private GlobalData dataListener;
    //当前展示的视频分组
    private VideoGroupBean videoGroup;
    private List<BaseDataBean> children;
    /**
     * Set from load's isStorage. It decides whether commitSelection and refresh go through
     * TransferSelectionManager or only through selectedFiles.
     */
    private boolean editable;
    // 被选中的文件列表
    private ArrayList<File> selectedFiles = new ArrayList<>();
    private String sourceName;

    public VideoSubPresenter(VideoAlbumContract.VideoAlbumView view) {
        this.view = view;

        // When the data changes, the list is re-sorted, every item is deselected and select mode is
        // left before the list is redrawn.
        dataListener = new GlobalData() {
            @Override
            public void onDataChanged() {
                sortByModifyTime();
                setAllSelected(false);
                VideoSubPresenter.this.view.setSelectMode(false);
                VideoSubPresenter.this.view.showSelectedCount(0);
                VideoSubPresenter.this.view.refreshList();
            }
        };
    }

    public void load(VideoGroupBean videoGroup, boolean isStorage, String sourceName) {
        this.editable=isStorage;
        this.sourceName=sourceName;
        view.showLoading(true);
        // Each load call registers dataListener, and only unregisterListener removes it.
        GlobalFileManager.getInstance().addListener(dataListener);
        this.videoGroup = videoGroup;
        // With a null group, children keeps its previous value (null on a first load), so sorting
        // and refresh do nothing and getItemCount or toggleSelectAll would fail.
        if (this.videoGroup != null) {
            this.children = this.videoGroup.getChildren();
        }
        sortByModifyTime();
        refresh();
        view.showAlbumContent(this.videoGroup);
        view.showLoading(false);
    }

    public void refresh() {
        if (children != null) {
            // Only for editable groups is each item's flag overwritten by whether
            // TransferSelectionManager already holds that bean; otherwise the flags stay as they
            // are.
            if (editable) {
                for (BaseDataBean dataBean : children) {
                    if (TransferSelectionManager.getInstance().containsDataBean(dataBean)) {
                        dataBean.isSelected = true;
                    } else {
                        dataBean.isSelected = false;
                    }
                }
            }
            view.refreshList();
            view.updateSendCount();
        }
    }

    /**
     * Walks every child once and mirrors its flag. For editable groups, a selected item is stored
     * in the manager under its full path as a single video-type FileChild plus the bean, and an
     * unselected one is removed by path and package name. Otherwise selected paths are collected
     * in selectedFiles.
     */
    public void commitSelection() {
        if (children != null) {
            int totalCount = children.size();
            selectedFiles.clear();
            for (int i = 0; i < children.size(); i++) {
                BaseDataBean dataBean = children.get(i);
                if (dataBean.isSelected) {
                    if (editable) {
                        List<FileChild> fileChildList = new ArrayList<>();
                        FileChild fileChild = new FileChild();
                        fileChild.fullPath = dataBean.fullPath;
                        fileChild.fileName = dataBean.fileName;
                        fileChild.fileSize = dataBean.size;
                        fileChild.fileType = BaseDataBean.FLAG_VIDEO;
                        fileChildList.add(fileChild);
                        TransferSelectionManager.getInstance().putChildren(dataBean.fullPath, fileChildList, null);
                        TransferSelectionManager.getInstance().addDataBean(dataBean);
                    } else {
                        selectedFiles.add(new File(dataBean.fullPath));
                    }
                } else {
                    if (editable) {
                        //删除选择器内容
                        String packageName = dataBean.mAppPackageName;
                        String key = dataBean.fullPath;
                        TransferSelectionManager.getInstance().removeChildrenByKeyOrPath(key, packageName);
                        TransferSelectionManager.getInstance().removeDataBeanByPath(dataBean);
                    }
                }
            }
            // For editable groups selectedFiles stays empty, so this always takes the else branch.
            // Otherwise the button code is 2 when every child is selected and 1 when only some
            // are; for example, 3 of 5 gives 1.
            if (selectedFiles.size() > 0) {
                view.setSelectMode(true);
                view.setSelectButtonRes(selectedFiles.size() == totalCount ? 2 : 1);
                view.showSelectedCount(selectedFiles.size());
            } else {
                view.showSelectedCount(0);
                view.setSelectButtonRes(0);
            }
            if (editable) {
                //通知选择数量变化
                TheApplication.getEventBus().post(new SelectionState());
                view.updateSendCount();
            }
        }
    }

    public void unregisterListener() {
        if (dataListener != null) {
            GlobalFileManager.getInstance().removeListener(dataListener);
        }
    }

    /**
     * Clears the flags and the local file list only; TransferSelectionManager is not touched until
     * commitSelection runs.
     */
    public void deselectAll() {
        setAllSelected(false);
        view.setSelectMode(false);
        view.showSelectedCount(0);
        // 按钮图标恢复为未全选状态
        view.setSelectButtonRes(0);
        view.refreshList();
    }

    public void toggleSelectAll() {
        // 检查当前是否已全选
        int selectedCount = 0;
        // Needs children set by load. An empty list counts as fully selected (0 == 0), so the call
        // takes the deselect branch.
        int totalCount = children.size();
        for (BaseDataBean dataBean : children) {
            if (dataBean.isSelected) {
                ++selectedCount;
            }
        }

        if (selectedCount == totalCount) {
            // 当前是全选状态，取消全选
            setAllSelected(false);
            // 取消全选时，恢复为未全选状态
            view.setSelectButtonRes(0);
            view.showSelectedCount(0);
        } else {
            // 当前不是全选状态，全选
            setAllSelected(true);
            // 全选时，设置按钮图标为全选状态（2）
            view.setSelectButtonRes(2);
            view.showSelectedCount(totalCount);
        }

        view.refreshList();
    }

    private void setAllSelected(boolean isSelected) {
        // selectedFiles is rebuilt here, so after setAllSelected(true) it holds one File per
        // child, whether or not the group is editable.
        selectedFiles.clear();
        if (children != null) {
            for (BaseDataBean dataBean : children) {
                dataBean.isSelected = isSelected;
                if (isSelected) {
                    selectedFiles.add(new File(dataBean.fullPath));
                }
            }
        }
    }

    public ArrayList<File> getSelectedFiles() {
        for (File selectedFile : selectedFiles) {
            // Logs every path at error level and returns the presenter's own list, not a copy.
            Log.e("VideoSubPre", "选中的文件路径:" + selectedFile.getAbsolutePath());
        }
        return selectedFiles;
    }

    public void onStart() {

    }

    public void onStop() {

    }

    public void onPageShow() {

    }

    public void onPageHide() {

    }

    public int getItemCount() {
        // Needs children set by load; otherwise this fails on null.
        return children.size();
    }

    private void sortByModifyTime() {
        if (children != null) {
            Collections.sort(children, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    BaseDataBean baseDataBean1 = (BaseDataBean) o1;
                    BaseDataBean baseDataBean2 = (BaseDataBean) o2;

                    return compareByModifyTime(baseDataBean1, baseDataBean2);
                }

                public int compareByModifyTime(BaseDataBean baseDataBean1, BaseDataBean baseDataBean2) {
                    // Newest first: an item with lastModify 200 sorts before one with 100.
                    // Comparing instead of subtracting keeps large long values from overflowing,
                    // and equal times return 0, so Collections.sort's stability keeps their order.
                    return baseDataBean1.lastModify == baseDataBean2.lastModify ? 0 : (baseDataBean2.lastModify > baseDataBean1.lastModify ? 1 : -1);
                }
            });
        }
    }
}
