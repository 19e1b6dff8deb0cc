/*
 * Runs the first-time app lock setup. loadData builds locked and unlocked groups in a task handed
 * to model.post and delivers them to the view, and search filters all items by an in-order
 * character match. applySettings completes setup at once, or, without usage permission, shows a
 * prompt and keeps the password values in fields. resume then polls for permission every 500 ms
 * and stops after one minute. Once permission appears, checkRunnable performs the same save as
 * applySettings. Item lists, groups and pending password values are state shared by these methods
 * and the two runnables.
 */
package unnamed;

import android.text.TextUtils;

import com.my.file.free.function.applock.model.bean.LockerItem;
import com.my.file.free.function.applock.model.bean.LockerItemList;
import com.my.file.free.util.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PreLockPresenterImpl implements PreLockContract.PreLockPresenter {
    private PreLockContract.PreLockView view;
    private PreLockContract.PreLockModel model;

    /**
     * Pending settings from applySettings, read later by checkRunnable once permission is granted.
     */
    private String password;
    private String questionName;
    private String questionAnswer;
    private boolean enabledFlag;

    private List<LockerItem> allItems, lockedItems, unlockedItems;
    private List<LockerItemList> groups;
    private List<LockerItemList> searchGroups;

    private final String logTag = "AppLockPrePresenter";

    /**
     * At one check per 500 ms, the 60000 ms timeout allows about 120 checks per resume.
     */
    private final long checkIntervalMs = 500;
    private final long longCheckIntervalMs = 1000 * 60;

    public PreLockPresenterImpl(PreLockContract.PreLockView view, PreLockContract.PreLockModel model) {
        this.view = view;
        this.model = model;
    }


    @Override
    public void loadData() {
        view.showLoading();
        if (model != null) {
            // The list work runs inside model.post, and only the view update is posted back with
            // zero delay. model is rechecked inside because detachView may clear it before the
            // task runs.
            model.post(new Runnable() {
                @Override
                public void run() {
                    int lockNum = 0;
                    if (model != null) {
                        allItems = model.getAllItems();
                        lockedItems = model.getLockedItems();
                    }
                    // unlockedItems 是 allItem 中不包含 lockedItems 中的元素
                    unlockedItems = new ArrayList<LockerItem>();
                    if (lockedItems != null) {
                        // Every saved locked item is marked checked and counted, so the selection
                        // starts from what was saved. A null entry is still counted.
                        for (int i=0; i<lockedItems.size(); i++) {
                            LockerItem lockedItem = lockedItems.get(i);
                            if (lockedItem != null) {
                                lockedItem.checked = true;
                            }
                            lockNum++;
                        }
                    }
                    if (allItems != null) {
                        for (LockerItem item : allItems) {
                            // A null locked list leaves unlockedItems empty, and allItems then
                            // keeps its original order.
                            if (lockedItems == null || lockedItems.contains(item)) {
                                continue;
                            }
                            unlockedItems.add(item);
                        }

                        if (lockedItems != null) {
                            // allItems is rewritten in place with locked items first: all [A, B,
                            // C] with locked [B] becomes [B, A, C], with a count of 1. This
                            // changes the list object the model returned.
                            allItems.clear();
                            allItems.addAll(lockedItems);
                            allItems.addAll(unlockedItems);
                        }
                    }
                    groups = new ArrayList<>();
                    String[] titles = null;
                    if (model != null) {
                        titles = model.getGroupTitles();
                    }
                    // Titles 0 and 1 name the locked and unlocked groups; fewer than two titles
                    // leaves groups empty.
                    if (titles != null && titles.length >= 2) {
                        groups.add(new LockerItemList(lockedItems, titles[0]));
                        groups.add(new LockerItemList(unlockedItems, titles[1]));
                    }
                    if (model != null) {
                        final int finalLockedNum = lockNum;
                        model.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Delivery is skipped if the view was detached in the meantime.
                                if (view != null) {
                                    view.showLockedCount(finalLockedNum);
                                    view.showGroups(groups);
                                    view.hideLoading();
                                }
                            }
                        }, 0);
                    }
                }
            });
        }
    }

    @Override
    public void detachView() {
        // Both cached lists are emptied; view and model are released together only while a model
        // is still set.
        if (lockedItems != null) {
            lockedItems.clear();
        }
        if (allItems != null) {
            allItems.clear();
        }
        if (model != null) {
            view = null;
            model = null;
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
                String keyWord = key.toLowerCase(Locale.US);

                List<LockerItem> items = new ArrayList<>();
                // 遍历所有数据，按顺序匹配关键字中的每个字符
                for (LockerItem item : allItems != null ? allItems : new ArrayList<LockerItem>()) {
                    String name = item.getLabel().toLowerCase(Locale.US);
                    if (keyWord.length() > name.length()) continue;
                    int i = 0, index = 0;
                    // Characters match in order from just past the previous hit: "wa" matches
                    // "whatsapp" and "aw" does not. index ends at -1 only when a character is
                    // missing.
                    for (i = 0; i < keyWord.length(); i++) {
                        index = name.indexOf(keyWord.charAt(i), index);
                        if (index == -1) {
                            break;
                        }
                        index++;
                    }
                    if (index != -1) {
                        Logger2.log(logTag, name);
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
                // Title 2 heads a non-empty result and title 3 the no-match case, which is still
                // shown as a group with no items.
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

    /**
     * 设置当前的锁密码
     * 包括：图形密码，密码问题及答案，动作开关
     */
    @Override
    public void applySettings(String pass, String secret, String hint, boolean flag) {
        this.password = pass;
        this.questionName = hint;
        this.questionAnswer = secret;
        this.enabledFlag = flag;
        // The values are stored first so checkRunnable can use them if permission is still
        // missing.
        if (view != null) {
            if (model != null && !model.hasUsagePermission()) {
                view.showPermissionPrompt();
            } else {
                // With permission already granted, checked items are locked and the password
                // settings are saved with lock on. Setup then finishes and the saved count is
                // shown.
                int lockedNum = model.saveLockedItems(allItems);
                model.setPasswordInfo(true, this.password, this.questionAnswer, this.questionName, flag);
                model.finishSetup();
                view.showSavedCount(lockedNum);
            }
        }
    }

    @Override
    public void resume() {
        if (model != null) {
            // Schedules the first permission check after 500 ms and the cutoff after one minute.
            model.postDelayed(checkRunnable, checkIntervalMs);
            model.postDelayed(timeoutRunnable, longCheckIntervalMs);
        }
    }



    @Override
    public void confirm() {
        if (view != null) {
            view.dismissPermissionPrompt();
        }
    }

    /**
     * 超时后停止检查权限
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Cancels both pending tasks, which ends polling that has not succeeded within the
            // minute.
            if (model != null) {
                model.removeCallbacks(checkRunnable);
                model.removeCallbacks(timeoutRunnable);
            }
        }
    };
    /**
     * 定时检查权限，获得权限后完成设置
     */
    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            // Without permission, the task reposts itself every 500 ms. With permission, it first
            // cancels both tasks so no further check or timeout fires. It then runs the same save
            // steps as applySettings, using the stored fields.
            if (model != null && view != null) {
                if (model.hasUsagePermission()) {
                    model.removeCallbacks(checkRunnable);
                    model.removeCallbacks(timeoutRunnable);
                    int lockedNum = model.saveLockedItems(allItems);
                    model.setPasswordInfo(true, password, questionAnswer, questionName, enabledFlag);
                    model.finishSetup();
                    view.showSavedCount(lockedNum);
                } else {
                    model.postDelayed(checkRunnable, checkIntervalMs);
                }
            }
        }
    };

}
