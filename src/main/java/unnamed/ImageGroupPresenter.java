/*
 * Presenter for the image-group screen. It requests image groups from GlobalFileManager, keeps
 * groups and their children sorted newest first, and tracks selection. init registers the
 * GlobalData listener, and in transfer mode this object on the event bus, then loads at once if
 * the manager has finished scanning; results arrive in onGroupsLoaded. Selection lives in the
 * isSelected flags of groups and children. In transfer mode it is mirrored to and from
 * TransferSelectionManager; otherwise it is gathered as Files in selectedFiles. onDestroy undoes
 * init's registrations.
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
import com.my.file.free.globaldata.bean.ImageGroupBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImageGroupPresenter{
    /**
     * Set by init. It decides between registering with TransferSelectionManager and collecting
     * local files.
     */
    private boolean transferMode;
    private String keyPrefix;
    private List<ImageGroupBean> imageGroups;
    /**
     * Cleared and rebuilt by transferSelected and setAllSelected. getSelectedFiles returns this
     * same list.
     */
    private ArrayList<File> selectedFiles = new ArrayList<>();
    private ImageContract.ImageContractView view;
    private GlobalData listener;

    public ImageGroupPresenter(ImageContract.ImageContractView view) {
        this.view = view;
        // This listener is added to GlobalFileManager in init and removed in onDestroy.
        // onFirstScanDone answers by reloading category 1.
        this.listener = new GlobalData() {
            @Override
            public void onFirstScanDone() {
                loadImages();
            }

            @Override
            public void onGroupsLoaded(int category, List<? extends BaseGroupBean> groups) {
                // The listener hears every loaded category, so any category other than images is
                // ignored.
                if (category == BaseDataBean.FLAG_IMAGE) {
                    // The cast is unchecked and relies on this category's groups being
                    // ImageGroupBean instances.
                    imageGroups = (List<ImageGroupBean>) groups;
                    sortByTime();
                    // Sorting first and then restoring the flags from TransferSelectionManager
                    // keeps the transfer selection across a reload.
                    updateSelection();
                    view.showImageGroups(imageGroups);
                    view.setLoading(false);
                    if (imageGroups != null && imageGroups.size() > 0) {
                        view.openTransferProgress();
                    }else {
                        view.showErrorView();
                    }
                }
            }

            @Override
            public void onDataChanged() {
                sortByTime();
                // A data change drops all selection, disables the actions and resets the
                // select-all state before the list redraws.
                setAllSelected(false);
                view.setActionEnabled(false);
                view.setSelectAllState(0);
                view.refreshList();
                if (imageGroups != null) {
                    view.updateSendCount();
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
        // Subscription happens only in transfer mode, and onDestroy unregisters under the same
        // flag, so transferMode must not change between the two.
        if (transfer){
            TheApplication.getEventBus().register(this);
        }
        GlobalFileManager.getInstance().addListener(listener);
        // If scanning is not finished, loading waits for onFirstScanDone instead.
        if (GlobalFileManager.getInstance().isLoaded()) {
            loadImages();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateCount(SelectionState groupSelectEvent) {
        updateSelection();
    }

    /**
     * Does nothing outside transfer mode or before the first load. A group is selected only when
     * every child is in the manager: with 3 of 4 children it stays unselected. A group with no
     * children counts as selected, since 0 equals 0.
     */
    public void updateSelection() {
        if (transferMode && imageGroups != null) {
            for (int i = 0; i < imageGroups.size(); i++) {
                ImageGroupBean groupBean = imageGroups.get(i);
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

    private void loadImages() {
        GlobalFileManager.getInstance().loadGroupAsync(BaseDataBean.FLAG_IMAGE);
    }

    public void onStart() {

    }

    // 传输功能，选择，移除
    public void transferSelected(int fileType, BaseGroupBean baseGroupBean) {
        // Walks every group. A selected group takes all its children. An unselected group is
        // cleared only in transfer mode, and only if it has baseGroupBean's parent path.
        // imageGroups must be loaded, and baseGroupBean must be non-null whenever transfer mode
        // reaches an unselected group.
        selectedFiles.clear();
        int total = 0;
        for (int i = 0; i < imageGroups.size(); i++) {
            ImageGroupBean imageGroup = imageGroups.get(i);
            total += imageGroup.getChildCount();
            if (imageGroup.isSelected) {
                List<BaseDataBean> children = imageGroup.getChildren();
                for (int j = 0; j < children.size(); j++) {
                    BaseDataBean imageModel = children.get(j);
                    if (transferMode){
                        imageModel.isSelected = true;
                        // Each child is registered under its full path and package name with a
                        // one-element FileChild list, and is also added as a data bean.
                        List<FileChild> fileChildList = new ArrayList<>();
                        FileChild fileChild = new FileChild();
                        fileChild.fullPath = imageModel.fullPath;
                        fileChild.fileName = imageModel.fileName;
                        fileChild.fileSize = imageModel.size;
                        fileChild.fileType = BaseDataBean.FLAG_IMAGE;
                        fileChildList.add(fileChild);
                        TransferSelectionManager.getInstance().putChildren(imageModel.fullPath, fileChildList, imageModel.mAppPackageName);
                        TransferSelectionManager.getInstance().addDataBean(imageModel);
                    }else {
                        selectedFiles.add(new File(imageModel.fullPath));
                    }
                }
            }else {
                if (transferMode && baseGroupBean.getParentPath().equals(imageGroup.getParentPath())){
                    List<BaseDataBean> children = imageGroup.getChildren();
                    for (int j = 0; j < children.size(); j++) {
                        BaseDataBean imageModel = children.get(j);
                        imageModel.isSelected = false;
                        // Removal mirrors the registration above: first by path and package, then
                        // the data bean.
                        TransferSelectionManager.getInstance().removeChildrenByKeyOrPath(imageModel.fullPath,imageModel.mAppPackageName);
                        TransferSelectionManager.getInstance().removeDataBeanByPath(imageModel);
                    }
                }
            }
        }

        if (transferMode){
            view.updateSendCount();
        }

        // In transfer mode selectedFiles stays empty, so the else branch runs. Otherwise the state
        // is 2 when every file is selected and 1 for a part: 5 of 5 gives 2, and 3 of 5 gives 1.
        if (selectedFiles.size() > 0) {
            view.setActionEnabled(true);
            view.showSelectedCount(selectedFiles.size() == total ? 2:1);
            view.setSelectAllState(selectedFiles.size());
        }else {
            view.showSelectedCount(0);
            view.setSelectAllState(0);
        }
    }

    public void onPause() {

    }

    public void onStop() {

    }

    public void onDestroyView() {

    }

    public void onDestroy() {
        if (transferMode){
            TheApplication.getEventBus().unregister(this);
        }

        if (listener != null){
            GlobalFileManager.getInstance().removeListener(listener);
        }
    }

    public void onDetach() {

    }

    // 重置选择状态
    public void resetSelection() {
        setAllSelected(false);
        view.setActionEnabled(false);
        view.showSelectedCount(0);
        view.setSelectAllState(0);
        view.refreshList();
    }


    // 更新选中状态统计
    public void updateCheckState() {
        // Acts as a select-all toggle: if the selected groups already cover every child,
        // everything is cleared; otherwise everything is selected. Example: groups of 3 and 2
        // children with only the first selected give 3 against 5, so all 5 become selected. With
        // no children at all, 0 equals 0 and selection is cleared.
        int totalCount = 0;
        int selectCount = 0;
        for (ImageGroupBean groupBean : imageGroups) {
            totalCount += groupBean.getChildCount();
            if (groupBean.isSelected){
                selectCount += groupBean.getChildCount();
            }
        }

        if (selectCount == totalCount){
            setAllSelected(false);
            view.showSelectedCount(0);
            view.setSelectAllState(0);
        }else {
            setAllSelected(true);
            view.showSelectedCount(2);
            view.setSelectAllState(totalCount);
        }
        view.refreshList();
    }

    public ArrayList<File> getSelectedFiles() {
        return selectedFiles;
    }

    /**
     * Sums the child counts on each call and needs imageGroups to be loaded.
     */
    public int getTotalCount() {
        int total = 0;
        for (ImageGroupBean groupBean : imageGroups) {
            total += groupBean.getChildCount();
        }
        return total;
    }

    /**
     * Allows imageGroups to be null, and clears selectedFiles in every case.
     */
    private void setAllSelected(boolean isSelected) {
        selectedFiles.clear();
        if (imageGroups != null) {
            for (ImageGroupBean imageGroup : imageGroups) {
                imageGroup.isSelected = isSelected;
                if (isSelected) {
                    for (BaseDataBean imageModel : imageGroup.getChildren()) {
                        selectedFiles.add(new File(imageModel.fullPath));
                    }
                }
            }
        }
    }

    private void sortByTime(){
        if (imageGroups != null){
            for (ImageGroupBean imageGroup : imageGroups) {
                Collections.sort(imageGroup.getChildren(), new Comparator<BaseDataBean>() {
                    @Override
                    public int compare(BaseDataBean o1, BaseDataBean o2) {
                        // Compares whole seconds, newest first. For 3500 ms and 5000 ms the result
                        // is 5 - 3 = 2, so the 5000 ms item comes first. 5100 and 5900 ms compare
                        // equal and keep their order, because Collections.sort is stable.
                        int lastModifyNew = (int) (o2.lastModify / 1000 - o1.lastModify / 1000);
                        return lastModifyNew > 0 ? 1 : (lastModifyNew < 0 ? -1 : 0);
                    }
                });
            }

            Collections.sort(imageGroups, new Comparator<ImageGroupBean>() {
                @Override
                public int compare(ImageGroupBean o1, ImageGroupBean o2) {
                    // Groups go newest groupTime first, and equal times keep their order.
                    if (o1.groupTime == o2.groupTime) {
                        return 0;
                    }
                    return o2.groupTime > o1.groupTime ? 1 : -1;
                }
            });
        }
    }
}
