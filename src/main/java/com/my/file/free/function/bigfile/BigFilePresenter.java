/*
 * Loads the big-file groups from GlobalFileManager, sorts them, pushes them to the view and keeps
 * selection state on the beans themselves. start registers one GlobalData listener and requests
 * the group load at once if the manager is already loaded, otherwise on onFirstScanDone; results
 * arrive in onGroupsLoaded. Selection lives in each child's isSelected and each group's
 * selectState, and the selection methods walk fileList, so they depend on a load having finished.
 * onDestroy must run to unregister the listener.
 */
package com.my.file.free.function.bigfile;

import com.my.file.free.globaldata.GlobalData;
import com.my.file.free.globaldata.GlobalFileManager;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.BaseGroupBean;
import com.my.file.free.globaldata.bean.BigFileBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class BigFilePresenter {

    private BigFileContract.View2 view;
    private List<BigFileBean> fileList;
    private ArrayList<File> selectedFiles = new ArrayList<>();
    /**
     * One instance, so the object start adds is the same one onDestroy removes.
     */
    private final GlobalData scanListener;

    public BigFilePresenter(BigFileContract.View2 view) {
        this.view = view;
        scanListener = new GlobalData() {
            @Override
            public void onFirstScanDone() {
                startScan();
            }

            @Override
            public void onGroupsLoaded(int groupType, List<? extends BaseGroupBean> groups) {
                // Groups of other types delivered to this shared listener are ignored.
                if (groupType == BaseDataBean.FLAG_BEAG) {
                    fileList = (List<BigFileBean>) groups;
                    // Sorted before showData, so adapter positions passed to onChildClick index
                    // into this same order.
                    sortResults();
                    BigFilePresenter.this.view.showData(fileList);
                    BigFilePresenter.this.view.showLoading(false);

                    //update status view.
                    if (fileList == null || fileList.size() <= 0) {
                        BigFilePresenter.this.view.showEmptyView();
                    } else {
                        BigFilePresenter.this.view.hideEmptyView();
                    }
                }
            }

            @Override
            public void onDataChanged() {
                // Any outside change to the data clears every selection and leaves select mode
                // before the view redraws.
                setAllSelected(false);
                BigFilePresenter.this.view.setSelectMode(false);
                BigFilePresenter.this.view.notifyDataChanged();

                //update status view.
                if (fileList == null || fileList.size() <= 0) {
                    BigFilePresenter.this.view.showEmptyView();
                } else {
                    BigFilePresenter.this.view.hideEmptyView();
                }
            }
        };
    }

    private void sortResults() {
        //sort groups
        Collections.sort(fileList, new Comparator<BigFileBean>() {
            @Override
            public int compare(BigFileBean g1, BigFileBean g2) {
                // Compares by the sign of the long difference instead of casting it to int, which
                // could flip the sign for large gaps. Example: sizeRegion 10 and 30 gives 30 - 10
                // = 20, so -1 and the 10 group comes first, giving ascending order.
                long result = g2.sizeRegion - g1.sizeRegion;
                if (result == 0) {
                    return 0;
                } else if (result < 0) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
        //sort children
        for (BigFileBean group : fileList) {
            Collections.sort(group.getChildren(), new Comparator<BaseDataBean>() {
                @Override
                public int compare(BaseDataBean f1, BaseDataBean f2) {
                    // Same sign test on size, so smaller files come first inside each group.
                    long result = f2.size - f1.size;
                    if (result == 0) {
                        return 0;
                    } else if (result < 0) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            });
        }
    }

    public void start() {
        // Loading shows before the listener is registered and stays up until onGroupsLoaded hides
        // it.
        view.showLoading(true);
        GlobalFileManager.getInstance().addListener(scanListener);
        // When the manager is already loaded the load starts here; otherwise it waits for
        // onFirstScanDone.
        if (GlobalFileManager.getInstance().isLoaded()) {
            startScan();
        }
    }


    public void onResume() {

    }

    private void startScan() {
        // Results come back asynchronously through scanListener.onGroupsLoaded.
        GlobalFileManager.getInstance().loadGroupAsync(BaseDataBean.FLAG_BEAG);
    }

    public void onPause() {

    }

    public void onDestroy() {
        if (scanListener != null) {
            GlobalFileManager.getInstance().removeListener(scanListener);
        }
    }

    public void onFilesChanged(ArrayList<File> paths) {
        // The deleted files leave their groups at once, before the list draws again.
        if (fileList != null && paths != null) {
            for (BigFileBean group : fileList) {
                Iterator<BaseDataBean> children = group.getChildren().iterator();
                while (children.hasNext()) {
                    // File equality compares paths, so a child goes when its fullPath matches a
                    // deleted file; removing through the iterator avoids
                    // ConcurrentModificationException. Groups left with no children stay in the
                    // list.
                    if (paths.contains(new File(children.next().fullPath))) {
                        children.remove();
                    }
                }
            }
        }
        // The view redraws even when fileList or paths is null.
        view.notifyDataChanged();
    }

    public ArrayList<File> getSelectedFiles() {
        // Rebuilt from the isSelected flags into the same list on every call, so a caller holding
        // an earlier result sees it change.
        selectedFiles.clear();
        for (BigFileBean fileGroup : fileList) {
            for (BaseDataBean child : fileGroup.getChildren()) {
                if (child.isSelected) {
                    selectedFiles.add(new File(child.fullPath));
                }
            }
        }
        return selectedFiles;
    }

    public void deselectAll() {
        setAllSelected(false);
        view.setSelectMode(false);
        view.notifyDataChanged();
    }

    private void setAllSelected(boolean selected) {
        selectedFiles.clear();
        for (BigFileBean fileGroup : fileList) {
            if (selected) {
                // 3 marks a group fully selected and 1 fully cleared.
                fileGroup.selectState = 3;
            } else {
                fileGroup.selectState = 1;
            }
            for (BaseDataBean child : fileGroup.getChildren()) {
                child.isSelected = selected;
                if (selected) {
                    selectedFiles.add(new File(child.fullPath));
                }
            }
        }
    }

    public int getTotalCount() {
        int total = 0;
        for (BigFileBean fileGroup : fileList) {
            // Counts children across all groups, e.g. groups of 4 and 8 give 12.
            total += fileGroup.getChildCount();
        }
        return total;
    }

    public void onChildClick(int groupPosition, int childPosition) {
        if (fileList != null) {
            // The positions index fileList directly, which works because showData was given this
            // same sorted list.
            BaseDataBean fileInfo = fileList.get(groupPosition).getChild(childPosition);
            view.openFile(fileInfo);
        }
    }

    public void toggleSelectAll() {
        //select all, or deselect all when everything is already selected
        int total = 0;
        int select = 0;
        for (BigFileBean fileGroup : fileList) {
            for (BaseDataBean child : fileGroup.getChildren()) {
                total++;
                if (child.isSelected) {
                    select += 1;
                }
            }
        }
        // Everything selected, including the empty case of 0 of 0, clears all; otherwise all are
        // selected. Example: 3 of 5 selected selects all and shows 5, while 5 of 5 clears and
        // shows 0.
        if (select == total) {
            setAllSelected(false);
            view.updateSelectedCount(0);
        } else {
            setAllSelected(true);
            view.setSelectBtnResId(2);
            view.updateSelectedCount(total);
        }
        // The view redraws in both branches so the checkboxes match the new flags.
        view.notifyDataChanged();
    }
}
