/*
 * Declares what the image screen's view must do: show album groups, a loading state, an error view
 * and the selected count, and update actions, select-all state, the list, the send count and
 * transfer progress.
 */
package unnamed;

import com.my.file.free.globaldata.bean.ImageGroupBean;

import java.util.List;

public interface ImageContract {
    public interface ImageContractView{
        //program
        void showImageGroups(List<ImageGroupBean> groups);
        void setLoading(boolean state);
        void showSelectedCount(int length);
        //ui
        void setActionEnabled(boolean enabled);
        void setSelectAllState(int selectAllState);
        void refreshList();
        void updateSendCount();
        void openTransferProgress();
        void showErrorView();
    }


}
