/*
 * Declares the callbacks a download screen's view implements so DownloadPresenter can push groups,
 * loading, empty or content states and the selection summary.
 */
package unnamed;

import com.my.file.free.globaldata.bean.DownloadGroupBean;

import java.util.List;

public interface DownloadContract {

    interface DownloadContractView {
        void showGroups(List<DownloadGroupBean> groups);

        void setLoading(boolean state);

        void setActionEnabled(boolean enabled);

        /**
         * Receives 0 when nothing is selected, 1 when some files are and 2 when all are, as
         * DownloadPresenter computes it.
         */
        void setSelectAllState(int selectAllState);

        void setSelectedCount(int length);

        void notifyDataChanged();

        void showEmptyView();

        void showContentView();
    }
}
