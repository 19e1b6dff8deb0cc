/*
 * Front end over app-lock storage. Locked items live in LockerStore; the password, its pattern
 * flag and the security question and answer live in AppLockPasswordStore; the lock-on-leave switch
 * lives in PreferenceCache. Each change to locked items or packages posts a LockerChangedEvent on
 * the application event bus so listeners can refresh. The password is read into a cache when the
 * singleton is built and is refreshed only through loadPassword.
 */
package unnamed;

import android.content.ComponentName;

import com.my.file.free.TheApplication;
import com.my.file.free.function.applock.model.bean.LockerGroup;
import com.my.file.free.function.applock.model.bean.LockerItem;

import java.util.ArrayList;
import java.util.List;

public class LockManager {
    private static LockManager instance = null;

    private LockerStore store = null;
    private AppLockPasswordStore settings = null;

    // 缓存的密码
    private String password = null;

    private LockManager() {
        store = new LockerStore(TheApplication.getAppContext());
        settings = new AppLockPasswordStore(TheApplication.getAppContext());
        loadPassword();
    }

    public static LockManager getInstance() {
        // The first call builds both stores and loads the password; later calls reuse that
        // instance.
        if (instance == null) {
            instance = new LockManager();
        }
        return instance;
    }

    /**
     * Expands the stored components through ComponentFilter. componentNameList collects marker
     * components with unknown class names and is not returned. A null store list gives an empty
     * result.
     */
    public ArrayList<String> getLockedPackageNames() {
        ArrayList<String> packageNameList = new ArrayList<>();
        ArrayList<ComponentName> componentNameList = new ArrayList<>();
        ComponentFilter filter = new ComponentFilter();
        List<ComponentName> list = store.getComponentNames();
        if (list != null) {
            for (ComponentName item : list) {
                filter.addComponentName(packageNameList, componentNameList, item);
            }
        }
        return packageNameList;
    }

    public LockerGroup getLockerGroup() {
        return store.getLockerGroup();
    }

    public List<LockerItem> getLockerItems() {
        return store.getLockerItems();
    }

    public void loadPassword() {
        password = readPassword();
    }

    private String readPassword() {
        return settings.getPassword();
    }

    /**
     * Writes only to the store; getCachedPassword keeps returning the old value until loadPassword
     * is called.
     */
    public void setPasswordAndFlag(String str, boolean isPattern) {
        settings.setPassword(str);
        settings.setFlag(isPattern);
    }

    public void setQuestion(String str) {
        settings.setQuestionName(str);
    }

    public String getQuestion() {
        return settings.getQuestionName();
    }

    public String getAnswer() {
        return settings.getQuestionAnswer();
    }

    public void setAnswer(String str) {
        settings.setQuestionAnswer(str);
    }

    public void lockItems(LockerItem... itemArr) {
        store.lockItems(itemArr);
        TheApplication.getEventBus().post(new LockerChangedEvent());
    }

    public void unlockItems(LockerItem... itemArr) {
        store.unlockItems(itemArr);
        TheApplication.getEventBus().post(new LockerChangedEvent());
    }

    public void lockPackage(String packageName) {
        store.lockPackage(packageName);
        TheApplication.getEventBus().post(new LockerChangedEvent());
    }

    /**
     * Defaults to true when the preference has never been written.
     */
    public boolean isLockedOnLeave() {
        return PreferenceCache.getInstance(TheApplication.getAppContext()).getBoolean(
                "key_app_lock_is_lock_for_leave", true);
    }

    public void setLockOnLeave(boolean isLock) {
        PreferenceCache.getInstance(TheApplication.getAppContext()).putBoolean("key_app_lock_is_lock_for_leave",
                isLock);
    }

    public String getCachedPassword() {
        return password;
    }

    public boolean isAnyLocked() {
        return store.isAnyLocked();
    }
}
