/*
 * Loads recent-file groups through the GlobalFileManager singleton and keeps the list and file
 * selection for RecentContract.RecentView. A GlobalData listener, added in start and removed in
 * stop, requests the groups after the first scan. When they arrive it sorts them oldest first and
 * shows content or the empty state. Selection lives in each child bean's isSelected flag, and
 * updateSelection and the select-all paths rebuild selectedFiles from those flags.
 */
package unnamed;

import com.my.file.free.globaldata.GlobalData;
import com.my.file.free.globaldata.GlobalFileManager;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.BaseGroupBean;
import com.my.file.free.globaldata.bean.RecentGroupBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecentPresenter {
    private RecentContract.RecentView view;
    private List<RecentGroupBean> groups;
    private GlobalData cacheListener;
    /**
     * Rebuilt from scratch on each pass, so the list returned by getSelectedFiles changes under
     * its caller.
     */
    private ArrayList<File> selectedFiles = new ArrayList<>();

    public RecentPresenter(RecentContract.RecentView view) {
        this.view = view;
        // Reloads after the first scan, replaces the groups on a recent-files delivery, and
        // resets the selection when the data changes.
        this.cacheListener = new GlobalData() {
            @Override
            public void onFirstScanDone() {
                loadRecentFiles();
            }

            @Override
            public void onGroupsLoaded(int dataType, List<? extends BaseGroupBean> groupList) {
                // -5000 is the data type of the recent files groups
                if (dataType == BaseDataBean.FLAG_RECENTs) {
                    groups = (List<RecentGroupBean>) groupList;
                    // Runs after the assignment because sortGroupsByTime sorts the groups field in
                    // place.
                    sortGroupsByTime();
                    view.showGroups(groups);
                    view.setLoading(false);
                    if (groups != null && groups.size() > 0) {
                        view.showContent();
                    } else {
                        view.showEmpty();
                    }
                }
            }

            @Override
            public void onDataChanged() {
                // Any data change drops the current selection and disables delete before the list
                // redraws.
                sortGroupsByTime();
                setAllSelected(false);
                view.setDeleteEnabled(false);
                view.refreshList();

                if (groups != null && groups.size() > 0) {
                    view.showContent();
                } else {
                    view.showEmpty();
                }
            }
        };

    }

    /**
     * Registers before checking isLoaded so a load finishing in between still reaches the
     * listener. Loading stays on until onGroupsLoaded delivers.
     */
    public void start() {
        view.setLoading(true);
        GlobalFileManager.getInstance().addListener(cacheListener);
        if (GlobalFileManager.getInstance().isLoaded()) {
            loadRecentFiles();
        }
    }

    public void stop() {
        if (null != cacheListener) {
            GlobalFileManager.getInstance().removeListener(cacheListener);
        }
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onStop() {

    }

    public void onDestroy() {

    }

    /**
     * Requires a prior onGroupsLoaded delivery, because groups is null until then.
     */
    public int getTotalChildCount() {
        int count = 0;
        for (RecentGroupBean groupBean : groups) {
            count += groupBean.getChildCount();
        }
        return count;
    }

    public void updateSelection() {
        selectedFiles.clear();
        int selectedCount = 0;

        // selectedCount ends up as the total number of children, so state 2 means every child is
        // selected and 1 means some are, e.g. 2 of 5 selected gives state 1 and count 2.
        for (RecentGroupBean group : groups) {
            for (BaseDataBean dataBean : group.getChildren()) {
                selectedCount++;
                if (dataBean.isSelected) {
                    selectedFiles.add(new File(dataBean.fullPath));
                }
            }
        }

        if (selectedFiles.size() > 0) {
            view.setDeleteEnabled(true);
            view.setSelectState((selectedFiles.size() == selectedCount) ? 2 : 1);
            view.setSelectedCount(selectedFiles.size());
        } else {
            view.setDeleteEnabled(false);
        }
    }

    public void cancelSelection() {
        setAllSelected(false);
        view.setDeleteEnabled(false);
        view.refreshList();
    }

    /**
     * Deselects everything when all children are already selected, including the empty case where
     * both counts are 0. Otherwise it selects all, e.g. 3 of 5 selected becomes 5 of 5 with state
     * 2.
     */
    public void toggleSelectAll() {
        int nSelect = 0;
        int total = 0;
        for (RecentGroupBean group : groups) {
            for (BaseDataBean child : group.getChildren()) {
                total++;
                if (child.isSelected) {
                    nSelect++;
                }
            }
        }

        if (nSelect == total) {
            setAllSelected(false);
            view.setSelectState(0);
            view.setSelectedCount(0);
            view.setDeleteEnabled(false);
        } else {
            setAllSelected(true);
            view.setSelectState(2);
            view.setSelectedCount(total);
        }

        view.refreshList();
    }

    public ArrayList<File> getSelectedFiles() {
        return selectedFiles;
    }

    /**
     * Sets every child's flag and rebuilds selectedFiles to match, leaving it empty when
     * deselecting.
     */
    private void setAllSelected(boolean selected) {
        selectedFiles.clear();

        for (RecentGroupBean group : groups) {
            for (BaseDataBean child : group.getChildren()) {
                child.isSelected = selected;
                if (selected) {
                    selectedFiles.add(new File(child.fullPath));
                }
            }
        }
    }

    //--------------------------------------Logical Methods---------------------------------------//
    private void loadRecentFiles() {
        // The result arrives later through onGroupsLoaded on cacheListener, so the listener must
        // already be registered.
        GlobalFileManager.getInstance().loadGroupAsync(BaseDataBean.FLAG_RECENTs);
    }

    private void sortGroupsByTime() {
        Collections.sort(groups, new Comparator<RecentGroupBean>() {
            @Override
            public int compare(RecentGroupBean first, RecentGroupBean second) {
                // Ascending by groupTime, so the group with the smallest time comes first; equal
                // times keep their relative order because Collections.sort is stable.
                return first.groupTime == second.groupTime ? 0 : (first.groupTime > second.groupTime ? 1 : -1);
            }
        });
    }
}
