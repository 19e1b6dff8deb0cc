/*
 * View contract for picking archive files grouped into sections: loading, empty and content
 * states, group display, select-all state, selected count and opening items.
 */
package unnamed;

import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.ZipGroupBean;

import java.util.List;

/**
 * Zip Select
 */
public interface ZipSelectContract {
    interface ZipSelectView {
        void setSelectState(int state);

        void showLoading(boolean show);

        void showEmpty();

        void showContent();

        void showGroups(List<ZipGroupBean> list);

        void openItem(BaseDataBean item);

        void openTransferProgress();

        void setSelectAll(boolean all);

        void setSelectedCount(int selectedCount);
    }
}
