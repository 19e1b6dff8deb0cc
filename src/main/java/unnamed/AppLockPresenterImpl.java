/*
 * Drives the app lock item screen. loadData splits the model's items into locked and unlocked
 * groups. search filters every item by an in-order character match. save writes the checked state
 * back and turns the lock service on or off. The lists and groups built by loadData are shared
 * with search and save, so loadData has to run before them. detachView releases both view and
 * model.
 */
package unnamed;

import android.text.TextUtils;

import com.my.file.free.TheApplication;
import com.my.file.free.function.applock.model.bean.LockerItem;
import com.my.file.free.function.applock.model.bean.LockerItemList;
import com.my.file.free.util.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppLockPresenterImpl implements AppLockContract.AppLockPresenter {
    private AppLockContract.AppLockView view;
    private AppLockContract.AppLockModel model;

    /**
     * allItems is the model's full item list; the other two partition it by the saved locked list.
     */
    private List<LockerItem> allItems, lockedItems, unlockedItems;
    private List<LockerItemList> groups;
    /**
     * groups is shown whenever the search key is empty; searchGroups is created once and cleared
     * on each later search.
     */
    private List<LockerItemList> searchGroups;

    private final String tag = "AppLockPresenter";

    public AppLockPresenterImpl(AppLockContract.AppLockView view, AppLockContract.AppLockModel model) {
        this.view = view ;
        this.model = model ;
    }

    @Override
    public void loadData() {
        // The view must still be attached here; only the delayed delivery below checks it for
        // null.
        view.showLoading();
        if (model != null) {
            // lockNum counts items whose checked flag is set, separately from the saved locked
            // list used for the split.
            int lockNum = 0;
            allItems = model.getAllItems();
            List<LockerItem> savedLockedItems = model.getLockedItems();
            // unlockedItems 是 allItem 中不包含 lockedItems 中的元素
            unlockedItems = new ArrayList<LockerItem>();
            lockedItems = new ArrayList<LockerItem>();
            for (LockerItem item : allItems) {
                if (item.checked) {
                    lockNum++;
                }
                // Membership uses LockerItem equality via contains: items [A, B, C] with saved [B]
                // give locked [B] and unlocked [A, C].
                if (!savedLockedItems.contains(item)) {
                    unlockedItems.add(item);
                } else {
                    lockedItems.add(item);
                }
            }
            groups = new ArrayList<>();
            String[] titles = null;
            if (model != null) {
                titles = model.getGroupTitles();
            }
            // Title 0 names the locked group and title 1 the unlocked one. With fewer than two
            // titles, groups stays empty and the view receives an empty list.
            if (titles != null && titles.length >= 2) {
                groups.add(new LockerItemList(lockedItems, titles[0]));
                groups.add(new LockerItemList(unlockedItems, titles[1]));
            }
            final int finalLockedNum = lockNum;
            // Results reach the view through a zero-delay post. The task rechecks the view because
            // detachView may clear it before the task runs.
            model.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (view == null) return;
                    view.showLockedCount(finalLockedNum);
                    view.showGroups(groups);
                    view.hideLoading();
                }
            }, 0);

        }
    }

    /**
     * 所有项目模糊匹配（lowercase）
     */
    @Override
    public void search(final String key) {
        if (view != null) {
            if (TextUtils.isEmpty(key)) {
                view.showGroups(groups);
            } else {
                // Lowercasing with Locale.US keeps matching independent of the device locale.
                String keyWord = key.toLowerCase(Locale.US);

                List<LockerItem> items = new ArrayList<>();
                // 遍历所有数据，按顺序匹配关键字中的每个字符
                for (LockerItem item : allItems) {
                    String name = item.getLabel().toLowerCase(Locale.US);
                    // A key longer than the label cannot match in order, so the item is skipped
                    // early.
                    if (keyWord.length() > name.length()) continue;
                    int i = 0, index = 0;
                    // Each key character is searched from just past the previous hit, so
                    // characters must appear in order but need not be adjacent. Key "wa" matches
                    // "whatsapp" (w at 0, a at 2), while "aw" does not (a at 2, no w after it).
                    for (i = 0; i < keyWord.length(); i++) {
                        index = name.indexOf(keyWord.charAt(i), index);
                        if (index == -1) {
                            break;
                        }
                        index++;
                    }
                    // index is -1 only when the inner loop broke on a missing character; otherwise
                    // it is one past the last hit.
                    if (index != -1) {
                        Logger2.log(tag, name);
                        items.add(item);
                    }
                }
                // 更新View
                if (searchGroups == null) {
                    searchGroups = new ArrayList<>();
                } else {
                    searchGroups.clear();
                }
                String[] titles = null;
                if (model != null) {
                    titles = model.getGroupTitles();
                }
                // Title 2 heads a non-empty result. Title 3 heads the no-match case, which is
                // still added with its empty list so the view can show that title.
                if (items.size() > 0) {
                    if (titles != null && titles.length >= 3) {
                        searchGroups.add(new LockerItemList(items, titles[2]));
                    }
                } else {
                    if (titles != null && titles.length >= 4) {
                        searchGroups.add(new LockerItemList(items, titles[3]));
                    }
                }
                view.showGroups(searchGroups);
            }
        }
    }

    @Override
    public void detachView() {
        if (model != null) {
            model = null;
        }
        if (view != null) {
            view = null;
        }
    }

    /**
     * 保存设置
     */
    @Override
    public void save() {
        // With no model or no loaded items, nothing is saved and the view is not updated.
        if (model != null) {
            List<LockerItem> lockedItems = new ArrayList<>();
            List<LockerItem> unlockedItems = new ArrayList<>();
            if (allItems != null && allItems.size() != 0) {
                for (LockerItem item : allItems) {
                    // The checked flag, not the partition built in loadData, decides which side
                    // each item goes to.
                    if (item.checked) {
                        lockedItems.add(item);
                    } else {
                        unlockedItems.add(item);
                    }
                }

                model.saveSelection(lockedItems, unlockedItems);
                if (view != null) {
                    view.showLockedCount(lockedItems.size());
                }
                // The stored app_lock_select_size equals the locked count, or 0. The lock service
                // starts only when at least one item is locked and is stopped otherwise.
                if (lockedItems.size() > 0) {
                    PreferenceCache.getInstance(TheApplication.getInstance()).putLong("app_lock_select_size", lockedItems.size());
                    model.onLockEnabled();
                } else {
                    PreferenceCache.getInstance(TheApplication.getInstance()).putLong("app_lock_select_size", 0);
                    model.onLockDisabled();
                }
            }
        }
    }
}
