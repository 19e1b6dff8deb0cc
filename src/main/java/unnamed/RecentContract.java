/*
 * View side of the recent files screen, driven by RecentPresenter for loading, empty and content
 * states, group display, selection state and count, and the delete button.
 */
package unnamed;

import com.my.file.free.globaldata.bean.RecentGroupBean;

import java.util.List;

public interface RecentContract {

    interface RecentView {

        void setSelectedCount(int selectedCount);

        void setDeleteEnabled(boolean deleteEnabled);

        void setSelectState(int selectState);

        void refreshList();

        void showGroups(List<RecentGroupBean> groupBeans);

        void setLoading(boolean loading);

        void showEmpty();

        void showContent();

    }
}
