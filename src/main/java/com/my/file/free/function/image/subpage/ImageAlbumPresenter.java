/*
 * Holds the album's item list and turns the per-item selected flags into either a File list for
 * file operations or entries in TransferSelectionManager for sending, then updates the view. load
 * must run first: it stores the group's children, registers a GlobalFileManager listener, sorts
 * newest first and hands the group to the view, whose adapter renders and toggles the flags on the
 * same item objects. Adapter events reach sendSelected, clearSelection or toggleSelectAll through
 * the activity; unregister removes the listener when the screen is destroyed.
 */
package com.my.file.free.function.image.subpage;

import com.my.file.free.TheApplication;
import com.my.file.free.function.transfer.SelectionState;
import com.my.file.free.function.transfer.TransferSelectionManager;
import com.my.file.free.function.transfer.bean.FileChild;
import com.my.file.free.globaldata.GlobalData;
import com.my.file.free.globaldata.GlobalFileManager;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.ImageGroupBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImageAlbumPresenter {
    /**
     * Null until load receives a non-null group; the methods that loop over it or call size assume
     * it is set.
     */
    private List<BaseDataBean> children;
    private ImageGroupBean group;
    private AlbumContract.AlbumView view;
    /**
     * Rebuilt by sendSelected and setAllSelected; in transfer mode sendSelected leaves it empty.
     */
    private ArrayList<File> selectedFiles = new ArrayList<>();
    private GlobalData dataListener;
    private boolean fromTransfer;
    /**
     * Prefix of the per-position keys removed from the transfer manager, as index + "_" +
     * position.
     */
    private String transferIndex;

    public ImageAlbumPresenter(AlbumContract.AlbumView view) {
        this.view = view;


        // Added to GlobalFileManager in load and removed in unregister. A data change restores
        // newest-first order and leaves edit mode.
        dataListener = new GlobalData() {
            @Override
            public void onDataChanged() {
                sortByDate();
                setAllSelected(false);
                view.setEditMode(false);
                view.refreshList();
            }
        };
    }

    /**
     * Everything runs synchronously, so the loading view appears only between the two setLoading
     * calls; sorting before showGroup makes the first render newest first.
     */
    public void load(ImageGroupBean bean, boolean fromTransfer, String index) {
        this.fromTransfer = fromTransfer;
        this.transferIndex = index;
        view.setLoading(true);
        GlobalFileManager.getInstance().addListener(dataListener);
        this.group = bean;
        if (this.group != null) {
            children = this.group.getChildren();
        }
        this.sortByDate();
        view.showGroup(this.group);
        view.setLoading(false);
    }

    public void refreshSelection() {
        // In transfer mode each item's flag is replaced by whether the shared manager holds it, so
        // picks made through the manager elsewhere show up here.
        if (fromTransfer) {
            for (BaseDataBean bean : children) {
                if (TransferSelectionManager.getInstance().containsDataBean(bean)) {
                    bean.isSelected = true;
                } else {
                    bean.isSelected = false;
                }
            }
        }
        view.refreshList();
        view.updateSendCount();

    }

    /**
     * Walks items by position: in transfer mode a selected item is registered as a one-element
     * FileChild list keyed by its full path plus the bean itself, otherwise its File is collected.
     * Any unselected item is removed from the manager by key, path and bean, in both modes.
     */
    public void sendSelected() {
        int totalCount = children.size();
        selectedFiles.clear();
        for (int i = 0; i < children.size(); i++) {
            BaseDataBean bean = children.get(i);
            if (bean.isSelected) {
                if (fromTransfer) {
                    List<FileChild> list = new ArrayList<>();
                    FileChild child = new FileChild();
                    child.fullPath = bean.fullPath;
                    child.fileName = bean.fileName;
                    child.fileSize = bean.size;
                    child.fileType = BaseDataBean.FLAG_IMAGE;
                    list.add(child);
                    TransferSelectionManager.getInstance().putChildren(bean.fullPath, list, bean.mAppPackageName);
                    TransferSelectionManager.getInstance().addDataBean(bean);
                } else {
                    selectedFiles.add(new File(bean.fullPath));
                }
            } else {
                // For transfer index "3" and position 5 the key is "3_5".
                TransferSelectionManager.getInstance().removeChildrenKey(transferIndex + "_" + i);
                TransferSelectionManager.getInstance().removeChildrenByKeyOrPath(bean.fullPath, bean.mAppPackageName);
                TransferSelectionManager.getInstance().removeDataBeanByPath(bean);
            }
        }
        // Example: 3 of 12 selected gives edit mode, button 1 and count 3; 12 of 12 gives button
        // 2. In transfer mode the list stays empty, so the else branch always runs.
        if (selectedFiles.size() > 0) {
            view.setEditMode(true);
            view.setSelectBtnResId(selectedFiles.size() == totalCount ? 2 : 1);
            view.updateSelectedCount(selectedFiles.size());
        } else {
            view.updateSelectedCount(0);
            view.setSelectBtnResId(0);
        }
        if (fromTransfer) {
            // The activity subscribes to SelectionState, so it also receives this post.
            TheApplication.getEventBus().post(new SelectionState());
            view.updateSendCount();
        }
    }

    public void unregister() {
        if (dataListener != null) {
            GlobalFileManager.getInstance().removeListener(dataListener);
        }
    }

    public void clearSelection() {
        setAllSelected(false);
        view.setEditMode(false);
        view.updateSelectedCount(0);
        view.setSelectBtnResId(0);
        view.refreshList();
    }

    /**
     * If every item is already selected all are cleared, otherwise all are selected; e.g. 5 of 12
     * selects all and shows 12. An empty list counts as all selected (0 equals 0) and takes the
     * clearing branch.
     */
    public void toggleSelectAll() {
        int totalCount = children.size();
        int count = 0;
        for (BaseDataBean bean : children) {
            if (bean.isSelected) {
                count++;
            }
        }
        if (count == totalCount) {
            setAllSelected(false);
            view.setSelectBtnResId(0);
            view.updateSelectedCount(0);
        } else {
            setAllSelected(true);
            view.setSelectBtnResId(2);
            view.updateSelectedCount(totalCount);
        }

        view.refreshList();
    }

    /**
     * Returns the live list, so the bottom bar sees later rebuilds.
     */
    public ArrayList<File> getSelectedFiles() {
        return selectedFiles;
    }


    public void onCopyPicked() {
    }

    public void onMovePicked() {
    }

    public void onRenamePicked() {
    }

    public void onDetailPicked() {
    }

    public int getTotalCount() {
        return children.size();
    }

    /**
     * Keeps selectedFiles consistent with the flags; with selected false or no children the list
     * ends empty.
     */
    private void setAllSelected(boolean selected) {
        selectedFiles.clear();
        if (children != null) {
            for (BaseDataBean bean : children) {
                bean.isSelected = selected;
                if (selected) {
                    selectedFiles.add(new File(bean.fullPath));
                }
            }
        }
    }

    // Newest first
    private void sortByDate() {
        if (children != null) {
            // Comparing with == and > avoids subtracting two longs into an int result, which could
            // overflow. Example: 2000 against 1000 makes the newer item sort first, and because
            // Collections.sort is stable, ties keep their current order.
            Collections.sort(children, new Comparator<BaseDataBean>() {
                @Override
                public int compare(BaseDataBean first, BaseDataBean second) {
                    if (first.lastModify == second.lastModify) {
                        return 0;
                    } else {
                        return second.lastModify > first.lastModify ? 1 : -1;
                    }
                }
            });
        }
    }
}
