/*
 * Backs the app lock screen model with application-wide singletons. Item lists come from
 * LockManager, group titles from a string-array resource and scheduling from TheApplication.
 * Enabling or disabling the lock starts or stops AppLockManager2. It holds no state of its own, so
 * every call reads or writes the shared managers directly.
 */
package unnamed;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.applock.manager.AppLockManager2;
import com.my.file.free.function.applock.model.bean.LockerItem;

import java.util.List;

public class AppLockModelImpl implements AppLockContract.AppLockModel {
    /**
     * 获取所有可上锁的项目
     */
    @Override
    public List<LockerItem> getAllItems() {
        return LockManager.getInstance().getLockerGroup().getItems();
    }

    /**
     * 获取所有已经上锁的项目
     */
    @Override
    public List<LockerItem> getLockedItems() {
        return LockManager.getInstance().getLockerItems();
    }

    /**
     * 在延迟之后开始任务
     */
    @Override
    public void postDelayed(Runnable run, long delay) {
        // A null task is dropped rather than handed to the application scheduler.
        if (run != null) {
            TheApplication.postDelayed(run, delay);
        }
    }

    @Override
    public void refresh() {
        RateManager.getInstance().recordAction(5);
    }

    /**
     * 返回列表标题
     */
    @Override
    public String[] getGroupTitles() {
        return TheApplication.getInstance().getResources().getStringArray(R.array.applock_listview_group_title);
    }

    @Override
    public void saveSelection(List<LockerItem> selected, List<LockerItem> notSelected) {
        // Selected items are locked before the rest are unlocked, each list copied into an array
        // sized to it.
        LockManager.getInstance().lockItems(selected.toArray(new LockerItem[selected.size()]));
        LockManager.getInstance().unlockItems(notSelected.toArray(new LockerItem[notSelected.size()]));
    }

    @Override
    public void onLockEnabled() {
        AppLockManager2.getInstance().start();
    }

    @Override
    public void onLockDisabled() {
        AppLockManager2.getInstance().stop();
    }
}
