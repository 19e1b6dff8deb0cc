package unnamed;

import com.my.file.free.globaldata.bean.VideoGroupBean;

import java.util.List;

/**
 * Callbacks the selection presenter uses to update its view.
 */

public interface SelectionView {
    /**
     * Implemented by the selection screen. setGroups is followed by setLoading(false) each time
     * the video groups arrive.
     */
    interface Events {
        /**
         * set the select mode of the fragment.
         *
         * @param mode possible values are:
         * 0 (nothing checked), 1 (partially checked), 2 (all checked)
         */
        void setSelectMode(int mode);

        void setGroups(List<VideoGroupBean> groups);

        /**
         * True while videos load. The presenter sets it in init and clears it once the video group
         * list is delivered.
         */
        void setLoading(boolean iLoading);

        void setSelectedCount(int count);

        void setActionsEnabled(boolean flag);

        /**
         * update the amount of resource being transfered.
         */
        void updateSendCount();

        void openTransferProgress();

        /**
         * when there are items displayed in RecyclerView, this method is called to show the RecyclerView.
         */
        void showContent();

        /**
         * when in MulSelect mode, this method is called to refresh the CheckBox.
         */
        void updateChecks();
    }
}
