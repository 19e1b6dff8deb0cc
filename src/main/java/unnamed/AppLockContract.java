/*
 * Declares the three roles of the app lock item screen. The presenter loads, filters and saves
 * item selections. The view shows loading state, grouped lists and a locked count. The model reads
 * and persists lock state, switches the lock service and schedules work.
 */
package unnamed;

import com.my.file.free.function.applock.model.bean.LockerItem;
import com.my.file.free.function.applock.model.bean.LockerItemList;

import java.util.List;

public interface AppLockContract {
    public interface AppLockPresenter {
        public void loadData();
        public void search(String key);
        public void detachView();
        public void save();
    }

    public interface AppLockView {
        public void showLoading();
        public void hideLoading();
        public void showGroups(List<LockerItemList> items);
        public void showLockedCount(int items);
    }

    public interface AppLockModel extends BaseView {
        public List<LockerItem> getAllItems();
        public List<LockerItem> getLockedItems();
        public String[] getGroupTitles();
        /**
         * The first list holds items to lock and the second holds items to unlock; both are passed
         * in one call.
         */
        public void saveSelection(List<LockerItem> selected, List<LockerItem> notSelected);
        public void onLockEnabled();
        public void onLockDisabled();
        public void postDelayed(Runnable run, long delay);
    }
}
