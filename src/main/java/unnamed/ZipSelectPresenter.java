/*
 * Lists archive files in groups from the shared GlobalFileManager and keeps their selection flags.
 * enterSelectMode registers a listener and requests zip groups at once if the manager has loaded;
 * otherwise onFirstScanDone requests them later. Loaded groups are sorted by flag, marked from
 * TransferSelectionManager in select mode, and shown. The selection helpers then work directly on
 * the flags of the group children, and release is the only place the listener is removed.
 */
package unnamed;

import com.my.file.free.globaldata.GlobalData;
import com.my.file.free.globaldata.GlobalFileManager;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.BaseGroupBean;
import com.my.file.free.globaldata.bean.ZipGroupBean;
import com.my.file.free.function.transfer.TransferSelectionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * ZipSelectPresenter
 */
public class ZipSelectPresenter {

    private ZipSelectContract.ZipSelectView view;

    /**
     * Null until the first zip groups arrive; getSelectedFiles, toggleSelectAll, getChildCount and
     * the sort iterate it without a null check, so they need groups loaded first.
     */
    private List<ZipGroupBean> groups;

    /**
     * A single reused list that getSelectedFiles returns, so an earlier result changes on later
     * calls.
     */
    private ArrayList<File> selectedFiles = new ArrayList<>();

    private boolean selectMode;

    private GlobalData dataListener;

    public ZipSelectPresenter(ZipSelectContract.ZipSelectView viewInterface) {
        view = viewInterface;

        dataListener = new GlobalData() {
            @Override
            public void onGroupsLoaded(int type, List<? extends BaseGroupBean> list) {
                // The manager serves all file types, so groups of other types are ignored.
                if (type != BaseDataBean.FLAG_ZIPMODEL) {
                    return;
                }
                // The manager's list is kept by reference and sorted in place.
                groups = (List<ZipGroupBean>) list;
                sortGroups();
                applySelectStates();

                view.showGroups(groups);
                view.showLoading(false);
                if (groups != null && groups.size() > 0) {
                    view.showContent();
                } else {
                    view.showEmpty();
                }
            }

            @Override
            public void onDataChanged() {
                sortGroups();
                // A data change clears every selection and the select-all state.
                setAllSelected(false);
                view.setSelectAll(false);
                view.openTransferProgress();

                if (groups != null && groups.size() > 0) {
                    view.showContent();
                } else {
                    view.showEmpty();
                }
            }

            @Override
            public void onFirstScanDone() {
                // Together with the isLoaded check in enterSelectMode, this covers a listener
                // added before the first scan ends.
                requestData();
            }
        };
    }

    public ArrayList<File> getSelectedFiles() {
        selectedFiles.clear();
        // Rebuilt from the children's flags on each call, one File per selected full path.
        for (ZipGroupBean group : groups) {
            for (BaseDataBean dataBean : group.getChildren()) {
                if (dataBean.isSelected) {
                    selectedFiles.add(new File(dataBean.fullPath));
                }
            }
        }

        return selectedFiles;
    }

    /**
     * Data is requested at once only if GlobalFileManager has already loaded. Otherwise the
     * loading view stays until an onGroupsLoaded callback arrives.
     */
    public void enterSelectMode(boolean b) {
        selectMode = b;
        view.showLoading(true);
        GlobalFileManager.getInstance().addListener(dataListener);
        if (GlobalFileManager.getInstance().isLoaded()) {
            requestData();
        }
    }

    private void requestData() {
        GlobalFileManager.getInstance().loadGroupAsync(BaseDataBean.FLAG_ZIPMODEL);
    }

    /**
     * 子菜单点击事件监听
     */
    public void onChildClick(int groupPosition, int childPosition) {
        if (groups != null) {
            // Positions are used without bounds checks.
            BaseDataBean item = groups.get(groupPosition).getChild(childPosition);
            view.openItem(item);
        }
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void release() {
        if (dataListener != null) {
            GlobalFileManager.getInstance().removeListener(dataListener);
        }
    }

    /**
     * 设置全选状态
     */
    private void setAllSelected(final boolean isSelected) {
        // 3 is the value applySelectStates gives a group whose children are all selected, and 1 is
        // the value for any other group.
        selectedFiles.clear();
        for (ZipGroupBean groupBean : groups) {
            if (isSelected) {
                groupBean.selectState = 3;
            } else {
                groupBean.selectState = 1;
            }
            List<BaseDataBean> items = groupBean.getChildren();
            for (BaseDataBean item : items) {
                item.isSelected = isSelected;
                if (isSelected) {
                    selectedFiles.add(new File(item.fullPath));
                }
            }
        }
    }

    public void toggleSelectAll() {
        int sum = 0;
        int selected = 0;
        for (ZipGroupBean group : groups) {
            for (BaseDataBean dataBean : group.getChildren()) {
                sum++;
                if (dataBean.isSelected) {
                    selected++;
                }
            }
        }
        // If all are selected the call clears them, otherwise it selects all: 5 of 5 selected
        // become 0, and 3 of 5 become 5. With no children, sum and selected are both 0, so it
        // clears.
        if (selected == sum) {
            setAllSelected(false);
            view.setSelectedCount(0);
        } else {
            setAllSelected(true);
            view.setSelectState(2);
            view.setSelectedCount(sum);
        }
        view.openTransferProgress();
    }

    public void deselectAll() {
        setAllSelected(false);
        view.setSelectAll(false);
        view.openTransferProgress();
    }

    /**
     * 标记传输列表中已选中的文件
     */
    public void applySelectStates() {
        // Does nothing outside select mode. A group with an empty child list counts as fully
        // selected (0 of 0) and gets 3, and a null child list is skipped.
        if (selectMode) {
            for (ZipGroupBean groupBean : groups) {
                List<BaseDataBean> children = groupBean.getChildren();
                if (children != null) {
                    int sum = 0;
                    int selected = 0;
                    for (BaseDataBean dataBean : children) {
                        sum++;
                        if (TransferSelectionManager.getInstance().containsDataBean(dataBean)) {
                            dataBean.isSelected = true;
                            selected++;
                        } else {
                            dataBean.isSelected = false;
                        }
                    }
                    if (sum == selected) {
                        groupBean.selectState = 3;
                    } else {
                        groupBean.selectState = 1;
                    }
                }
            }
            view.openTransferProgress();
        }
    }


    /**
     * 获取Zip文件数量
     */
    public int getChildCount() {
        int count = 0;
        for (ZipGroupBean zipGroup : groups) {
            count = count + zipGroup.getChildCount();
        }
        return count;
    }

    private void sortGroups() {
        Collections.sort(groups, new Comparator<ZipGroupBean>() {
            @Override
            public int compare(ZipGroupBean lhs, ZipGroupBean rhs) {
                // Sorts descending by flag: with lhs 2 and rhs 5 the difference is 3, so lhs sorts
                // after rhs.
                long diff = rhs.flag - lhs.flag;
                if (diff == 0) {
                    return 0;
                } else if (diff < 0) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
    }
}
