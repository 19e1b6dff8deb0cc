/*
 * Presents video groups for selection: it listens to GlobalFileManager for the video group list,
 * sorts it newest first, and pushes groups, loading state, checks and counts to a
 * SelectionView.Events view. In edit mode the selection lives in TransferSelectionManager and is
 * re-read whenever a SelectionState event arrives on the EventBus; otherwise it is collected as
 * files in selectedFiles. init must be called first, and release undoes its listener and EventBus
 * registration. transferSelected, toggleSelectAll and getTotalChildCount read groups without a
 * null check, so they need the groups to have loaded.
 */
package unnamed;

import com.my.file.free.TheApplication;
import com.my.file.free.function.transfer.SelectionState;
import com.my.file.free.function.transfer.TransferSelectionManager;
import com.my.file.free.function.transfer.bean.FileChild;
import com.my.file.free.globaldata.GlobalData;
import com.my.file.free.globaldata.GlobalFileManager;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.BaseGroupBean;
import com.my.file.free.globaldata.bean.VideoGroupBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoSelectPresenter {

    /**
     * Null until onGroupsLoaded delivers the video list; sortGroups reorders it in place.
     */
    private List<VideoGroupBean> groups;

    /**
     * Set in init; decides whether selection goes to TransferSelectionManager or to selectedFiles,
     * and whether the presenter joins the EventBus.
     */
    private boolean isEditMode;

    private String parentPath;

    /**
     * Selection as files outside edit mode, rebuilt from group flags by transferSelected and
     * setAllSelected; getSelectedFiles hands out this same list.
     */
    private ArrayList<File> selectedFiles = new ArrayList<>();

    private SelectionView.Events view;

    /**
     * Kept in a field so release can remove the very object init registered.
     */
    private GlobalData dataListener;

    public VideoSelectPresenter(SelectionView.Events view) {
        this.view = view;

        dataListener =  new GlobalData(){
            @Override
            public void onFirstScanDone() {
                // Fires when the manager's first scan finishes, covering the case where init ran
                // before the manager had loaded.
                loadVideos();
            }

            @Override
            public void onGroupsLoaded(int type, List<? extends BaseGroupBean> groupBeen) {
                // group type 2 holds the videos
                if(type == BaseDataBean.FLAG_VIDEO) {
                    // The unchecked cast relies on FLAG_VIDEO groups being VideoGroupBean
                    // instances.
                    VideoSelectPresenter.this.groups = (List<VideoGroupBean>) groupBeen;
                    sortGroups();
                    // Selection flags are synced from TransferSelectionManager before setGroups,
                    // so the view's first draw of the new list already shows the checks.
                    updateSelectionState();
                    VideoSelectPresenter.this.view.setGroups(groups);
                    VideoSelectPresenter.this.view.setLoading(false);
                    if(groups != null && groups.size() > 0) {
                        VideoSelectPresenter.this.view.showContent();
                    } else {
                        // With no video groups the view is sent to openTransferProgress instead of
                        // showContent.
                        VideoSelectPresenter.this.view.openTransferProgress();
                    }
                }
            }

            @Override
            public void onDataChanged() {
                // Reorders the current groups without reloading them, then drops every selection
                // and resets the view's actions and counts.
                sortGroups();
                setAllSelected(false);
                VideoSelectPresenter.this.view.setActionsEnabled(false);
                VideoSelectPresenter.this.view.setSelectedCount(0);
                VideoSelectPresenter.this.view.updateSendCount();
                if(groups != null && groups.size() > 0) {
                    VideoSelectPresenter.this.view.showContent();
                } else {
                    VideoSelectPresenter.this.view.openTransferProgress();
                }
            }

        };

    }

    /**
     * The request is asynchronous; the result comes back through dataListener.onGroupsLoaded with
     * type 2.
     */
    private void loadVideos(){
        // group type 2 holds the videos
        GlobalFileManager.getInstance().loadGroupAsync(BaseDataBean.FLAG_VIDEO);
    }

    public void init(boolean isEditMode, String parentName) {

        this.isEditMode = isEditMode;
        this.parentPath = parentName;

        view.setLoading(true);
        if (isEditMode) {
            // Only edit mode listens for SelectionState events; release unregisters under the same
            // condition.
            TheApplication.getEventBus().register(this);
        }

        // Added before the load request below, so the asynchronous result reaches this presenter.
        GlobalFileManager.getInstance().addListener(dataListener);

        // If the manager has not loaded yet, nothing is requested here, and groups stay null until
        // onGroupsLoaded delivers them.
        if(GlobalFileManager.getInstance().isLoaded()){
            loadVideos();
        }


    }

    /**
     * Runs on the main thread for every SelectionState posted to the EventBus; the event itself is
     * ignored and the whole selection is re-read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateCount(SelectionState event) {
        updateSelectionState();
    }

    public void updateSelectionState() {
        // Only edit mode keeps its selection in TransferSelectionManager, so outside it there is
        // nothing to sync.
        if (isEditMode && groups != null) {
            for (int i = 0; i < groups.size(); i++) {
                VideoGroupBean currentGroup = groups.get(i);
                // A group ends checked only when its match count equals getChildCount: with 3
                // children and 2 found in the manager, 2 != 3 leaves it unchecked; when both
                // counts are 0 it is checked.
                int totalCount = currentGroup.getChildCount();
                int currentCount = 0;

                for (BaseDataBean dataBean : currentGroup.getChildren()) {
                    if (TransferSelectionManager.getInstance().containsDataBean(dataBean)) {
                        dataBean.isSelected = true;
                        currentCount++;
                    } else {
                        dataBean.isSelected = false;
                    }
                }

                // check the group check button
                if (totalCount == currentCount) {
                    currentGroup.isSelected = true;
                } else {
                    currentGroup.isSelected = false;
                }

            }
            view.updateSendCount();
            view.updateChecks();
        }
    }


    /**
     * Applies group check flags after a group checkbox was toggled. groupBean is the toggled group
     * and is read only in edit mode, for unchecked groups; groups must already be loaded.
     */
    public void transferSelected(BaseGroupBean groupBean) {
        selectedFiles.clear();
        int childCount = 0;
        for (int i = 0; i < groups.size(); i++) {
            VideoGroupBean currentGroup = groups.get(i);
            childCount += currentGroup.getChildCount();

            // the current group is selected
            if (currentGroup.isSelected) {
                List<BaseDataBean> dataBeans = currentGroup.getChildren();
                for (int j = 0; j < dataBeans.size(); j++) {
                    BaseDataBean dataBean = dataBeans.get(j);

                    // Each child is stored under its full path as a one-element FileChild list of
                    // type FLAG_VIDEO and also added as a data bean.
                    if (isEditMode) {
                        dataBean.isSelected = true;
                        List<FileChild> fileChildrenList = new ArrayList<>();
                        FileChild fileChild = new FileChild();
                        fileChild.fullPath = dataBean.fullPath;
                        fileChild.fileName = dataBean.fileName;
                        fileChild.fileSize = dataBean.size;
                        fileChild.fileType = BaseDataBean.FLAG_VIDEO;
                        fileChildrenList.add(fileChild);

                        TransferSelectionManager.getInstance().putChildren(dataBean.fullPath,
                                fileChildrenList, null);
                        TransferSelectionManager.getInstance().addDataBean(dataBean);
                    } else {
                        selectedFiles.add(new File(dataBean.fullPath));
                    }
                }
            } else {
                // the current group is not selected:
                // deselect the children of the clicked group
                if (isEditMode) {

                    // Only the toggled group is cleared, so children selected in other unchecked
                    // groups keep their state.
                    if (groupBean.getParentPath().equals(currentGroup.getParentPath())) {
                        List<BaseDataBean> dataBeans = currentGroup.getChildren();
                        for (int j = 0; j < dataBeans.size(); j++) {
                            BaseDataBean dataBean = dataBeans.get(j);
                            dataBean.isSelected = false;

                            TransferSelectionManager.getInstance().removeChildrenByKeyOrPath
                                    (dataBean.fullPath, dataBean.mAppPackageName);
                            TransferSelectionManager.getInstance().removeDataBeanByPath(dataBean);
                        }
                    }
                }
            }
        }

        if (isEditMode) {
            view.updateChecks();
        }

        // selectedFiles is filled only outside edit mode, so edit mode always lands in the else
        // branch. Outside it, with groups of 3 and 5 children and only the first checked, 3 of 8
        // gives mode 1 and count 3.
        if (selectedFiles.size() > 0) {
            view.setActionsEnabled(true);

            //if all of them are currSelected, then make the select btn to be normal,
            // or else make it gray-checked
            view.setSelectMode((selectedFiles.size() == childCount) ?
                    2:
                    1);

            view.setSelectedCount(selectedFiles.size());
        } else {
            view.setSelectMode(0);
            view.setSelectedCount(0);

        }
    }


    public void onStart() {

    }

    public void onStop() {

    }

    public void onPause() {

    }

    public void onResume() {

    }

    /**
     * Mirrors init: unregisters from the EventBus under the same edit-mode condition and detaches
     * the data listener.
     */
    public void release(){
        if (isEditMode) {
            TheApplication.getEventBus().unregister(this);
        }
        if(dataListener != null){
            GlobalFileManager.getInstance().removeListener(dataListener);
        }

    }

    /**
     * Clear all the selected items
     */
    public void clearSelection() {
        setAllSelected(false);
        view.setActionsEnabled(false);
        view.setSelectedCount(0);
        view.updateSendCount();
    }

    /**
     * Uses group flags only: if the children of checked groups add up to the total, everything is
     * cleared, otherwise everything is selected. With groups of 2, 4 and 1 children and the first
     * and last checked, 3 != 7, so all 7 are selected; with no groups, 0 == 0 takes the clearing
     * branch.
     */
    public void toggleSelectAll() {

        int currentSelected = 0;
        int total = 0;
        for (VideoGroupBean group : groups) {
            total += group.getChildCount();
            currentSelected += group.isSelected ? group.getChildCount() : 0;
        }

        if (currentSelected == total) {
            setAllSelected(false);

            view.setSelectMode(0);
            view.setSelectedCount(0);

        } else {
            setAllSelected(true);


            view.setSelectMode(2);
            view.setSelectedCount(total);
        }

        view.updateSendCount();
    }

    /**
     * Returns the live list, which the next transferSelected, toggleSelectAll or clearSelection
     * empties and refills.
     */
    public ArrayList<File> getSelectedFiles() {
        return selectedFiles;
    }

    public int getTotalChildCount() {
        int count = 0;
        for (VideoGroupBean group : groups) {
            count += group.getChildCount();
        }

        return count;
    }

    /**
     * Touches only group flags and selectedFiles; child flags and TransferSelectionManager stay as
     * they are. Files are added only when selecting, so deselecting leaves the list empty.
     */
    private void setAllSelected(boolean selected) {
        selectedFiles.clear();
        if (groups != null) {
            for (VideoGroupBean group : groups) {
                group.isSelected = selected;
                if(selected)
                    for(BaseDataBean dataBean : group.getChildren())
                        selectedFiles.add(new File(dataBean.fullPath));
            }
        }
    }

    /**
     * Children go newest first by lastModify, then groups newest first by groupTime. Each
     * comparator maps the long difference to -1, 0 or 1 rather than casting it to int, which could
     * flip the sign for large differences.
     */
    private void sortGroups() {
        if (groups == null)
            return;
        for (VideoGroupBean group : groups) {
            Collections.sort(group.getChildren(), new Comparator<BaseDataBean>() {
                @Override
                public int compare(BaseDataBean dataBean, BaseDataBean t1) {
                    long result = (t1.lastModify - dataBean.lastModify);
                    return result > 0 ? 1 : result < 0 ? -1 : 0;
                }
            });
        }
        Collections.sort(groups, new Comparator<VideoGroupBean>() {
            @Override
            public int compare(VideoGroupBean group, VideoGroupBean t1) {
                long result = (t1.groupTime - group.groupTime);
                return result == 0 ? 0 : result > 0 ? 1 : -1;
            }
        });
    }
}
