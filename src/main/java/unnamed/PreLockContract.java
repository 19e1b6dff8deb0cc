/*
 * Declares the roles of first-time app lock setup. The presenter loads and searches lockable
 * items, takes the password and recovery question, and waits for usage-access permission before
 * completing. The view shows lists, counts and a permission prompt. The model reads and saves
 * items and password settings, reports permission, and schedules or cancels tasks.
 */
package unnamed;

import com.my.file.free.function.applock.model.bean.LockerItem;
import com.my.file.free.function.applock.model.bean.LockerItemList;

import java.util.List;

public interface PreLockContract {
    public interface PreLockPresenter {
        public void loadData();
        public void search(String key);
        /**
         * The values are held until usage permission is available. secret is the recovery answer
         * and hint the question.
         */
        public void applySettings(String pass, String secret, String hint, boolean flag);
        public void detachView();
        public void resume();
        void confirm();
    }

    public interface PreLockView {
        public void showLoading();
        public void hideLoading();
        public void dismissPermissionPrompt();
        public void showPermissionPrompt();
        public void showGroups(List<LockerItemList> items);
        public void showSavedCount(int count);
        public void showLockedCount(int count);
    }

    public interface PreLockModel {
        public List<LockerItem> getAllItems();
        public List<LockerItem> getLockedItems();
        public String[] getGroupTitles();
        public boolean hasUsagePermission();
        /**
         * Returns how many of the given items were locked.
         */
        public int saveLockedItems(List<LockerItem> items);

        public void setPasswordInfo(boolean lock, String pass, String secret, String hint, boolean takePic);
        public void postDelayed(Runnable runnable, long delay);
        public void post(Runnable runnable);
        public void removeCallbacks(Runnable runnable);
        /**
         * Marks setup as enabled and starts the lock service.
         */
        public void finishSetup();

    }
}
