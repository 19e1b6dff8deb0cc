/*
 * View contract that MusicGroupPresenter drives: groups, selection count, check state (0 none, 1
 * some, 2 all), select mode, loading, send count and content or transfer-progress display.
 */
package unnamed;

import com.my.file.free.globaldata.bean.MusicGroupBean;

import java.util.List;

public interface MusicContract {
    interface MusicView {
        void setGroups(List<MusicGroupBean> groups);

        void setCount(int count);

        void setCheckState(int state);

        void setSelectMode(boolean selectMode);

        void refreshList();

        void setLoading(boolean loading);

        void updateSendCount();

        void openTransferProgress();

        void showContentView();
    }
}
