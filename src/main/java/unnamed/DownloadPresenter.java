/*
 * Loads the download groups from the shared GlobalFileManager, sorts them and pushes them to the
 * view, then keeps a selection that the view can query. start registers a GlobalData callback and
 * stop removes it, so the two must be called as a pair; a load is requested right away or when the
 * first scan ends. The group list arrives only through onGroupsLoaded, and the selection methods
 * iterate it, so they need that load first. Selection lives in each bean's isSelected flag and is
 * mirrored as File objects in selectedFiles.
 */
package unnamed;

import com.my.file.free.globaldata.GlobalData;
import com.my.file.free.globaldata.GlobalFileManager;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.BaseGroupBean;
import com.my.file.free.globaldata.bean.DownloadGroupBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadPresenter {
    private DownloadContract.DownloadContractView view;
    private List<DownloadGroupBean> groups;
    private GlobalData dataListener;
    /**
     * Filled by updateSelection and setAllSelected(true) and cleared by setAllSelected;
     * getSelectedFiles hands out this same list.
     */
    private ArrayList<File> selectedFiles = new ArrayList<>();

    public DownloadPresenter(DownloadContract.DownloadContractView view) {
        this.view = view;
        dataListener = new GlobalData() {
            @Override
            public void onFirstScanDone() {
                // Covers the case where start ran before the manager had finished loading.
                requestGroups();
            }

            @Override
            public void onGroupsLoaded(int type, List<? extends BaseGroupBean> list) {
                // The callback receives groups of every kind; only download groups are taken, and
                // that list is adopted as is and sorted in place.
                if (type == BaseDataBean.FLAG_DOWNLOAD) {
                    groups = (List<DownloadGroupBean>) list;
                    sortData();
                    DownloadPresenter.this.view.showGroups(groups);
                    DownloadPresenter.this.view.setLoading(false);
                    if (groups == null || groups.size() <= 0) {
                        DownloadPresenter.this.view.showEmptyView();
                    } else {
                        DownloadPresenter.this.view.showContentView();
                    }
                }
            }

            @Override
            public void onDataChanged() {
                // After a data change the selection is cleared and actions are disabled before the
                // view redraws.
                sortData();
                setAllSelected(false);
                DownloadPresenter.this.view.setActionEnabled(false);
                DownloadPresenter.this.view.notifyDataChanged();
                if (groups == null || groups.size() <= 0) {
                    DownloadPresenter.this.view.showEmptyView();
                } else {
                    DownloadPresenter.this.view.showContentView();
                }
            }
        };

    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void onStop() {

    }

    public void onDestroy() {

    }

    private void requestGroups() {
        GlobalFileManager.getInstance().loadGroupAsync(BaseDataBean.FLAG_DOWNLOAD);
    }

    public void start() {
        // A load is requested here only when the manager reports isLoaded. The loading state stays
        // on until onGroupsLoaded delivers type 8.
        view.setLoading(true);
        // Registering before the isLoaded check means a scan that finishes right after the check
        // still arrives through onFirstScanDone.
        GlobalFileManager.getInstance().addListener(dataListener);
        if (GlobalFileManager.getInstance().isLoaded()) {
            requestGroups();
        }
    }

    /**
     * Recounts from the beans: size counts every file, and the state is 2 when all are selected, 1
     * for some and 0 for none; 2 of 5 selected gives state 1 and count 2.
     */
    public void updateSelection() {
        int size = 0;
        selectedFiles.clear();
        for (DownloadGroupBean downloadGroupBean : groups) {
            for (BaseDataBean dataBean : downloadGroupBean.getChildren()) {
                size++;
                if (dataBean.isSelected){
                    selectedFiles.add(new File(dataBean.fullPath));
                }
            }
        }
        if (selectedFiles.size() > 0) {
            view.setActionEnabled(true);
            int selectAllState = selectedFiles.size() == size ? 2 : 1;
            view.setSelectAllState(selectAllState);
            view.setSelectedCount(selectedFiles.size());
        } else {
            view.setActionEnabled(false);
            view.setSelectAllState(0);
            view.setSelectedCount(0);
        }
    }

    public void stop() {
        if (dataListener != null) {
            GlobalFileManager.getInstance().removeListener(dataListener);
        }
    }

    public void cancelSelection() {
        setAllSelected(false);
        view.setActionEnabled(false);
        view.notifyDataChanged();
    }

    /**
     * If every file is already selected, everything is cleared; otherwise everything is selected.
     * With no files at all, 0 equals 0, so the clear branch runs and state 0 is sent.
     */
    public void toggleSelectAll() {
        int selectedCount = 0;
        int size = 0;
        for (DownloadGroupBean downloadGroupBean : groups) {
            for (BaseDataBean dataBean : downloadGroupBean.getChildren()) {
                size++;
                if (dataBean.isSelected){
                    ++selectedCount;
                }
            }
        }
        if (selectedCount == size) {
            setAllSelected(false);
            view.setSelectAllState(0);
            view.setSelectedCount(0);
        } else {
            setAllSelected(true);
            view.setSelectAllState(2);
            view.setSelectedCount(size);
        }
        view.notifyDataChanged();
    }

    public ArrayList<File> getSelectedFiles() {
        return selectedFiles;
    }

    public int countChildren() {
        int childCount = 0;
        for (DownloadGroupBean downloadGroupBean : groups) {
            childCount += downloadGroupBean.getChildCount();
        }
        return childCount;
    }

    private void setAllSelected(boolean state) {
        selectedFiles.clear();
        for (DownloadGroupBean downloadGroupBean : groups) {
            for (BaseDataBean dataBean : downloadGroupBean.getChildren()) {
                dataBean.isSelected = state;
                if (state) {
                    selectedFiles.add(new File(dataBean.fullPath));
                }
            }
        }
    }

    private void sortData() {
        // Groups are placed in ascending sortId order.
        Collections.sort(groups, new Comparator() {
            @Override public int compare(Object o1, Object o2) {
                return compareGroups((DownloadGroupBean) o1, (DownloadGroupBean) o2);
            }

            public int compareGroups(DownloadGroupBean g1, DownloadGroupBean g2) {
                return g1.sortId - g2.sortId;
            }
        });
        for (DownloadGroupBean group : groups) {
            Collections.sort(group.getChildren(), new Comparator() {
                @Override public int compare(Object o1, Object o2) {
                    return compareChildren((BaseDataBean) o1, (BaseDataBean) o2);
                }

                public int compareChildren(BaseDataBean b1, BaseDataBean b2) {
                    // Children are ordered newest first by whole seconds: with b1 at 5000 ms and
                    // b2 at 9000 ms, 9 - 5 = 4 returns 1, so b1 comes after b2. Times within the
                    // same second compare equal.
                    int ret = (int) (b2.lastModify / 1000 - b1.lastModify / 1000);
                    if (ret > 0) {
                        return 1;
                    } else if (ret < 0) {
                        return -1;
                    }
                    return 0;
                }
            });
        }
    }

}
