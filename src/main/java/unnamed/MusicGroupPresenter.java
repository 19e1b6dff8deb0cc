/*
 * Presenter for the music-group screen. It requests audio groups from GlobalFileManager, sorts
 * them newest groupTime first and tracks selection through isSelected flags. In transfer mode,
 * selection is mirrored to and from TransferSelectionManager, and SelectionState events refresh
 * it. Otherwise, selected files are gathered in selectedFiles and reported as a count and a check
 * state. Teardown happens in onPause, which unregisters both the event bus subscription and the
 * GlobalData listener.
 */
package unnamed;

import com.my.file.free.TheApplication;
import com.my.file.free.function.transfer.SelectionState;
import com.my.file.free.function.transfer.TransferSelectionManager;
import com.my.file.free.function.transfer.bean.FileChild;
import com.my.file.free.function.transfer.bean.FileGroup;
import com.my.file.free.globaldata.GlobalData;
import com.my.file.free.globaldata.GlobalFileManager;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.BaseGroupBean;
import com.my.file.free.globaldata.bean.MusicGroupBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicGroupPresenter{
    /**
     * Replaced in transferSelected for each selected group in transfer mode, so it holds the last
     * group processed.
     */
    private FileGroup currentFileGroup;
    private boolean transferMode;
    private List<MusicGroupBean> musicGroups;
    private ArrayList<File> selectedFiles = new ArrayList<>();
    private MusicContract.MusicView view;
    private GlobalData listener;
    /**
     * Set by init and used to build the per-child keys that transferSelected removes.
     */
    private String keyPrefix;

    public MusicGroupPresenter(MusicContract.MusicView view) {
        this.view = view;
        this.listener = new GlobalData() {
            @Override
            public void onFirstScanDone() {
                loadMusic();
            }

            @Override
            public void onGroupsLoaded(int category, List<? extends BaseGroupBean> groups) {
                // The listener hears every loaded category, so anything other than audio is
                // ignored.
                if (category == BaseDataBean.FLAG_AUDIO) {
                    musicGroups = (List<MusicGroupBean>) groups;
                    sortByTime();
                    updateSelection();
                    view.setGroups(musicGroups);
                    view.setLoading(false);
                    // A non-empty list shows the content view; a null or empty list goes to
                    // openTransferProgress.
                    if (musicGroups != null && musicGroups.size() > 0) {
                        view.showContentView();
                    }else {
                        view.openTransferProgress();
                    }
                }
            }

            @Override
            public void onDataChanged() {
                sortByTime();
                // Clears selection and leaves select mode before redrawing. musicGroups must
                // already be set, because sortByTime and setAllSelected iterate it without a null
                // check.
                setAllSelected(false);
                view.setSelectMode(false);
                view.setCount(0);
                view.refreshList();
                if (musicGroups != null && musicGroups.size() > 0) {
                    view.showContentView();
                }else {
                    view.openTransferProgress();
                }
            }
        };
    }

    public void init(boolean transfer, String prefix) {
        transferMode = transfer;
        keyPrefix = prefix;
        view.setLoading(true);
        // Subscription happens only in transfer mode, and onPause unregisters under the same flag.
        if (transfer) {
            TheApplication.getEventBus().register(this);
        }
        GlobalFileManager.getInstance().addListener(listener);
        // If scanning is not finished, loading waits for onFirstScanDone instead.
        if (GlobalFileManager.getInstance().isLoaded()) {
            loadMusic();
        }
    }

    private void loadMusic() {
        GlobalFileManager.getInstance().loadGroupAsync(BaseDataBean.FLAG_AUDIO);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateCount(SelectionState groupSelectEvent) {
        updateSelection();
    }

    /**
     * Sets each child's flag from TransferSelectionManager and marks a group selected only when
     * all its children are there. A group of 3 with 2 in the manager stays unselected, while a
     * group with no children counts as selected.
     */
    public void updateSelection() {
        if (transferMode) {
            if (musicGroups != null) {
                for (int i = 0; i < musicGroups.size(); i++) {
                    MusicGroupBean groupBean = musicGroups.get(i);
                    int selectCount = 0;
                    int childCount = groupBean.getChildCount();
                    for (BaseDataBean baseDataBean : groupBean.getChildren()) {
                        if (TransferSelectionManager.getInstance().containsDataBean(baseDataBean)){
                            baseDataBean.isSelected = true;
                            selectCount++;
                        }else {
                            baseDataBean.isSelected = false;
                        }
                    }

                    if (childCount == selectCount){
                        groupBean.isSelected = true;
                    }else {
                        groupBean.isSelected = false;
                    }
                }
                view.refreshList();
                view.updateSendCount();
            }
        }
    }

    // 传输功能，选择，移除
    public void transferSelected(BaseGroupBean baseGroupBean) {
        // Walks every group. A selected group takes all its children. An unselected group is
        // cleared only in transfer mode, and only when its parent path equals baseGroupBean's,
        // which must then be non-null. musicGroups must be loaded.
        selectedFiles.clear();
        int total = 0;
        for (int i = 0; i < musicGroups.size(); i++) {
            MusicGroupBean musicGroup = musicGroups.get(i);
            total += musicGroup.getChildCount();
            if (musicGroup.isSelected) {
                if (transferMode){
                    currentFileGroup = new FileGroup();
                    // groupId is the last path element when the sort name is an existing
                    // directory, so /sdcard/Music gives Music. Otherwise it is a single space.
                    File groupFile = new File(musicGroup.getSortName());
                    if (groupFile != null && groupFile.isDirectory()) {
                        currentFileGroup.groupId = groupFile.getName();
                    } else {
                        currentFileGroup.groupId = " ";
                    }
                    currentFileGroup.groupName = musicGroup.getSortName();
                }
                List<BaseDataBean> children = musicGroup.getChildren();
                for (int j = 0; j < children.size(); j++) {
                    BaseDataBean audioModel = children.get(j);
                    if (transferMode){
                        audioModel.isSelected = true;
                        List<FileChild> fileChildList = new ArrayList<>();
                        FileChild fileChild = new FileChild();
                        fileChild.fullPath = audioModel.fullPath;
                        fileChild.fileName = audioModel.fileName;
                        fileChild.fileSize = audioModel.size;
                        // fileType is fixed at 3 for these children rather than read from the
                        // bean.
                        fileChild.fileType = 3;
                        fileChildList.add(fileChild);
                        TransferSelectionManager.getInstance().putChildren(audioModel.fullPath, fileChildList, audioModel.mAppPackageName);
                        TransferSelectionManager.getInstance().addDataBean(audioModel);
                    }else {
                        selectedFiles.add(new File(audioModel.fullPath));
                    }
                }
            }else {
                if (transferMode && baseGroupBean.getParentPath().equals(musicGroup.getParentPath())){
                    List<BaseDataBean> children = musicGroup.getChildren();
                    for (int j = 0; j < children.size(); j++) {
                        BaseDataBean audioModel = children.get(j);
                        audioModel.isSelected = false;
                        // Besides the path-based removals, a key built from keyPrefix and the
                        // group and child indexes is removed: prefix p, group 2, child 0 gives
                        // p_2_0.
                        TransferSelectionManager.getInstance().removeChildrenKey(keyPrefix + "_" + i + "_" + j);
                        TransferSelectionManager.getInstance().removeChildrenByKeyOrPath(audioModel.fullPath,audioModel.mAppPackageName);
                        TransferSelectionManager.getInstance().removeDataBeanByPath(audioModel);
                    }
                }
            }
        }

        if (transferMode){
            view.updateSendCount();
        }

        // In transfer mode selectedFiles stays empty, so the else branch runs. Otherwise the check
        // state is 2 when every file is selected and 1 for a part: 4 of 4 gives 2, and 1 of 4
        // gives 1.
        if (selectedFiles.size() > 0) {
            view.setSelectMode(true);
            view.setCheckState(selectedFiles.size() == total ? 2:1);
            view.setCount(selectedFiles.size());
        }else {
            view.setCheckState(0);
            view.setCount(0);
        }
    }

    public void onPause() {
        // Undoes init's registrations, so no group events or selection updates arrive until init
        // runs again.
        if (transferMode) {
            TheApplication.getEventBus().unregister(this);
        }
        if (listener != null){
            GlobalFileManager.getInstance().removeListener(listener);
        }
    }

    public void onStart() {

    }

    public void onStop() {

    }

    public void onDestroyView() {

    }

    public void onDetach() {

    }

    // 重置选择状态
    public void resetSelection() {
        setAllSelected(false);
        view.setSelectMode(false);
        view.setCheckState(0);
        view.setCount(0);
        view.refreshList();
    }


    // 更新选中状态统计
    public void updateCheckState() {
        // Acts as a select-all toggle: if the selected groups already cover every child,
        // everything is cleared; otherwise all are selected and the count becomes the total.
        // Groups of 2 and 6 with only the first selected give 2 against 8, so the count becomes 8.
        int totalCount = 0;
        int selectCount = 0;
        for (MusicGroupBean groupBean : musicGroups) {
            totalCount += groupBean.getChildCount();
            if (groupBean.isSelected) {
                selectCount += groupBean.getChildCount();
            }
        }

        if (selectCount == totalCount){
            setAllSelected(false);
            view.setCheckState(0);
            view.setCount(0);
        }else {
            setAllSelected(true);
            view.setCheckState(2);
            view.setCount(totalCount);
        }

        view.refreshList();
    }

    public ArrayList<File> getSelectedFiles() {
        return selectedFiles;
    }

    /**
     * Sums the child counts on each call and needs musicGroups to be loaded.
     */
    public int getTotalCount() {
        int total = 0;
        for (MusicGroupBean groupBean : musicGroups) {
            total += groupBean.getChildCount();
        }
        return total;
    }

    /**
     * Clears selectedFiles and then iterates musicGroups directly, so a load must have happened
     * first.
     */
    private void setAllSelected(boolean isSelected) {
        selectedFiles.clear();
        for (MusicGroupBean musicGroup : musicGroups) {
            musicGroup.isSelected = isSelected;
            if (isSelected) {
                for (BaseDataBean audioModel : musicGroup.getChildren()) {
                    selectedFiles.add(new File(audioModel.fullPath));
                }
            }
        }
    }

    private void sortByTime(){
        // Only the groups are reordered, newest groupTime first; children keep the order they
        // arrived in.
        Collections.sort(musicGroups, new Comparator<MusicGroupBean>() {
            @Override
            public int compare(MusicGroupBean o1, MusicGroupBean o2) {
                if (o1.groupTime == o2.groupTime) {
                    return 0;
                }
                return o2.groupTime > o1.groupTime ? 1 : -1;
            }
        });
    }
}
