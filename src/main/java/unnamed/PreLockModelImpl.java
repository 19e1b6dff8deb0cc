/*
 * Implements the setup model on top of application singletons. Item lists come from LockManager,
 * titles from a string-array resource, and scheduling and cancellation go through TheApplication.
 * Permission checks go through ScreenUtils, chosen by platform level. Saving writes checked items
 * and password settings into LockManager, and finishSetup sets the enable flag and starts
 * AppLockManager2.
 */
package unnamed;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.applock.manager.AppLockManager;
import com.my.file.free.function.applock.manager.AppLockManager2;
import com.my.file.free.function.applock.model.bean.LockerItem;
import com.my.file.free.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class PreLockModelImpl implements PreLockContract.PreLockModel {

    @Override
    public List<LockerItem> getAllItems() {
        return LockManager.getInstance().getLockerGroup().getItems();
    }

    @Override
    public List<LockerItem> getLockedItems() {
        return LockManager.getInstance().getLockerItems();
    }

    @Override
    public void postDelayed(Runnable run, long delay) {
        if (run != null) {
            TheApplication.postDelayed(run, delay);
        }
    }

    @Override
    public void post(Runnable run) {
        if (run != null) {
            // Unlike postDelayed, this hands the task to TheApplication.execute.
            TheApplication.execute(run);
        }
    }

    @Override
    public String[] getGroupTitles() {
        return TheApplication.getInstance().getResources().getStringArray(R.array.applock_listview_group_title);
    }

    @Override
    public boolean hasUsagePermission() {
        // Lollipop and above check usage-stats access and KitKat uses a legacy check. Older
        // platforms report true, so setup never waits for permission there.
        if (AppConfig.isLollipopAbove) {
            return ScreenUtils.checkUsageStats(TheApplication.getInstance());
        } else if (AppConfig.isKitKatAbove) {
            return ScreenUtils.checkPermissionLegacy(TheApplication.getInstance());
        } else {
            return true;
        }

    }

    @Override
    public int saveLockedItems(List<LockerItem> items) {
        List<LockerItem> lockedItems = new ArrayList<>();
        int lockedNum = 0;
        // Only checked items are locked; unchecked ones are left as they are. For example, three
        // items with two checked lock two, store 2 under app_lock_select_size and return 2.
        for (LockerItem item : items) {
            if (item.checked) {
                lockedItems.add(item);
                lockedNum++;
            }
        }
        LockManager.getInstance().lockItems(lockedItems.toArray(new LockerItem[lockedItems.size()]));
        PreferenceCache.getInstance(TheApplication.getInstance()).putLong("app_lock_select_size", lockedNum);
        return lockedNum;
    }
    @Override
    public void removeCallbacks(Runnable runnable) {
        if (runnable != null) {
            TheApplication.removeCallbacks(runnable);
        }
    }

    /**
     * 设置当前的锁密码
     * 包括：图形密码，密码问题及答案，动作开关
     */
    @Override
    public void setPasswordInfo(boolean lock, String pass, String secret, String hint, boolean takePic) {
        // Question, answer, password with its lock flag and the lock-on-leave switch are all set
        // before loadPassword is called.
        LockManager.getInstance().setQuestion(hint);
        LockManager.getInstance().setAnswer(secret);
        LockManager.getInstance().setPasswordAndFlag(pass, lock);
        LockManager.getInstance().setLockOnLeave(takePic);
        LockManager.getInstance().loadPassword();
    }

    @Override
    public void finishSetup() {
        PreferenceCache.getInstance(TheApplication.getInstance()).putBoolean("key_app_lock_enable", true);
        // The returned instance is discarded; the call is made only for the effect of obtaining
        // it.
        AppLockManager.getInstance();
        // 在这里通知应用锁开始工作
        AppLockManager2.getInstance().start();
    }
}
