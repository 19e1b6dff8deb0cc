/*
 * Builds the grouped list of user apps, system apps and APK files that the view gets through
 * AppListCallback. The fromPackageManager flag picks one of two modes: in one, loadFromProvider
 * converts the provider's installed apps; in the other, startScan reads launcher apps on a
 * background thread and hands the result back through the handler as message 10. startLoad
 * registers a GlobalFileManager listener. APK group loads reach it in onGroupsLoaded,
 * buildApkFiles turns them into APK_FILE children, and a scan follows. buildGroupList assembles
 * the groups, and in scan mode it goes through AppManager's shared groups and the transfer
 * selection. release unregisters the listener and drops pending handler work.
 */
package com.my.file.free.function.apkmanager;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Message;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.commomview.GroupSelectBox;
import com.my.file.free.function.transfer.TransferSelectionManager;
import com.my.file.free.globaldata.GlobalData;
import com.my.file.free.globaldata.GlobalFileManager;
import com.my.file.free.globaldata.bean.ApkGroupBean;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.BaseGroupBean;
import com.my.file.free.util.DateUtils;
import com.my.file.free.util.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.InstalledApp;
import unnamed.PackageManagerProvider;

class ApkManagerPresenter {

    /**
     * Nulled by release. Every use checks for null first except buildApkFiles, which is only
     * reached after the listener's own null check.
     */
    private ApkListContracts.AppListCallback callback;

    /**
     * Source of installed apps for the non-scan mode, read only by loadFromProvider.
     */
    private ApkListContracts.AppListProvider provider;

    private Intent intent;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the presenter. release nulls it, so the scan thread reads it into a local first.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // 10: the installed-app scan has finished
            if (msg.what == 10) {
                notifyCallback();
            }
        }
    };

    /**
     * In scan mode these stay null until startScan first runs. Until then buildGroupList clears
     * the shared groups instead of building app groups.
     */
    private List<AppChildBean> userApps;

    private List<AppChildBean> systemApps;

    /**
     * Null until the first APK group load reaches buildApkFiles. It holds only entries whose file
     * existed at that moment.
     */
    private List<AppChildBean> apkFiles;

    /**
     * Must be set before startLoad, because startLoad, the listener callbacks and buildGroupList
     * all branch on it.
     */
    private boolean fromPackageManager;

    private Thread scanThread;

    // Cleared on release so a pending scan does nothing
    boolean isKill = true;

    private GlobalData globalDataListener;

    ApkManagerPresenter(ApkListContracts.AppListCallback callback, ApkListContracts.AppListProvider provider) {
        this.callback = callback;
        this.provider = provider;
    }

    public void notifyCallback() {
        if (callback != null) {
            callback.onListChanged();
        }
    }

    public void setFromPackageManager(boolean fromPackageManager) {
        this.fromPackageManager = fromPackageManager;
    }

    /**
     * Both branches build the app list right away. Only when the manager has already loaded is an
     * APK group load also requested; its result comes back through onGroupsLoaded. Otherwise
     * onFirstScanDone rebuilds the app list later.
     */
    public void startLoad(Intent intent) {
        this.intent = intent;

        globalDataListener = new GlobalData() {
            @Override
            public void onFirstScanDone() {
                loadFromProvider();
            }

            @Override
            public void onGroupsLoaded(int typeId, List<? extends BaseGroupBean> groupList) {
                super.onGroupsLoaded(typeId, groupList);
                // Other type ids are ignored, and after release the null callback stops late
                // loads. apkFiles is rebuilt before the scan so it is ready when the scan's
                // message 10 triggers a refresh.
                if (typeId == BaseDataBean.FLAG_APK && callback != null) {
                    buildApkFiles((List<ApkGroupBean>) groupList);
                    startScan();
                }
            }

            @Override
            public void onDataChanged() {
                super.onDataChanged();
                // A data change reloads the APK groups, which returns through onGroupsLoaded above
                // and so rebuilds apkFiles and rescans.
                requestRefresh();
            }
        };
        GlobalFileManager.getInstance().addListener(globalDataListener);

        if (GlobalFileManager.getInstance().isLoaded()) {
            GlobalFileManager.getInstance().loadGroupAsync(BaseDataBean.FLAG_APK);
            loadFromProvider();
        } else {
            loadFromProvider();
        }
    }

    /**
     * On null or empty input, apkFiles is emptied and the groups go straight to the view.
     */
    private void buildApkFiles(List<ApkGroupBean> apkGroups) {
        if (apkGroups == null || apkGroups.size() == 0) {
            apkFiles = new ArrayList<>();
            callback.onGroupsLoaded(buildGroupList());
            return;
        }

        apkFiles = new ArrayList<>();
        for (int i = 0; i < apkGroups.size(); i++) {
            ApkGroupBean apkGroup = apkGroups.get(i);
            for (int j = 0; j < apkGroup.getChildCount(); j++) {
                BaseDataBean dataBean = apkGroup.getChild(j);
                File file = new File(dataBean.fullPath);
                // Entries whose file has been deleted since the group was loaded are dropped. For
                // example, a group of 3 children with one file removed yields 2 entries.
                if (file.exists()) {
                    AppChildBean childBean = new AppChildBean();
                    childBean.type = AppChildBean.Type.APK_FILE;
                    childBean.title = dataBean.fileName;
                    childBean.label = dataBean.fileName;
                    childBean.flag = dataBean.flag;
                    childBean.fullPath = dataBean.fullPath;
                    childBean.parentPath = dataBean.parentPath;
                    childBean.fileSize = dataBean.size;
                    childBean.dateText = DateUtils.formatSlashDateTime(dataBean.lastModify);
                    apkFiles.add(childBean);
                }
            }
        }

        // In scan mode the refresh is left to message 10 from the startScan call that follows in
        // onGroupsLoaded.
        if (!fromPackageManager) {
            callback.onListChanged();
        }
    }

    /**
     * Syncs each child's selected flag with TransferSelectionManager and sets each group's state
     * from those flags. It only acts in scan mode.
     */
    public void updateSelectState() {
        if (!fromPackageManager) return;

        GroupSelectBox.SelectState result;
        List<AppGroupBean> appGroups = AppManager.getInstance().getGroups();
        for (AppGroupBean appGroup : appGroups) {
            List<AppChildBean> appChilds = appGroup.getChildren();
            // A group with null children keeps its previous state.
            if (appChilds != null) {
                boolean isAllSelect = true;
                for (AppChildBean appChild : appChilds) {
                    if (TransferSelectionManager.getInstance().containsAppBean(appChild))
                        appChild.selected = true;
                    else appChild.selected = false;

                    isAllSelect &= appChild.selected;
                }

                // Only two states result, so a partly selected group is NONE_SELECTED. For
                // example, 2 of 3 selected gives NONE_SELECTED, and an empty child list leaves
                // isAllSelect true and gives ALL_SELECTED.
                if (isAllSelect) result = GroupSelectBox.SelectState.ALL_SELECTED;
                else result = GroupSelectBox.SelectState.NONE_SELECTED;
                appGroup.selectState = result;
            }
        }
    }

    /**
     * Only runs in scan mode. Each call starts a new thread whose results replace the lists
     * wholesale.
     */
    public void startScan() {
        if (!fromPackageManager) return;

        // The lists are replaced before the thread starts; the scan fills its own lists and hands
        // them over on the handler just before message 10.
        userApps = new ArrayList<>();
        systemApps = new ArrayList<>();
        final List<AppChildBean> scannedUserApps = new ArrayList<>();
        final List<AppChildBean> scannedSystemApps = new ArrayList<>();
        scanThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Checked once, before the launcher query starts.
                if (!isKill) return;
                List<ResolveInfo> apps = ScreenUtils.queryLauncherApps(TheApplication.getAppContext());
                for (ResolveInfo info : apps) {
                    ApplicationInfo packageInfo = info.activityInfo.applicationInfo;
                    // Skips any package whose name contains this string, which includes this app
                    // itself.
                    if (packageInfo.packageName.contains("com.my.file.free")) {
                        continue;
                    }
                    File apkFile = new File(packageInfo.sourceDir);
                    // Apps whose APK path no longer exists are skipped. appSize is the length of
                    // that APK file.
                    if (!apkFile.exists()) {
                        continue;
                    }
                    AppChildBean data = new AppChildBean();
                    data.selected = false;
                    data.appSize = apkFile.length();
                    data.packageName = packageInfo.packageName;
                    data.appInfo = packageInfo;
                    data.label = info.loadLabel(PackageManagerProvider.getInstance().getPackageManager()).toString();
                    data.title = info.loadLabel(PackageManagerProvider.getInstance().getPackageManager()).toString();
                    // Uses the first install time. If the lookup throws, the date is formatted
                    // from 0.
                    try {
                        long lastModify = PackageManagerProvider.getInstance().getPackageManager()
                                .getPackageInfo(packageInfo.packageName, 0).firstInstallTime;
                        data.dateText = DateUtils.formatSlashDateTime(lastModify);
                    } catch (Exception e) {
                        data.dateText = DateUtils.formatSlashDateTime(0L);
                    }

                    // An app counts as a system app exactly when the FLAG_SYSTEM bit is set in its
                    // flags.
                    boolean isSystem = (packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                    if (isSystem) {
                        data.type = AppChildBean.Type.SYSTEM_APP;
                        scannedSystemApps.add(data);
                    } else {
                        data.type = AppChildBean.Type.USER_APP;
                        scannedUserApps.add(data);
                    }
                }
                Handler h = handler;
                if (h != null) {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            userApps = scannedUserApps;
                            systemApps = scannedSystemApps;
                        }
                    });
                    // A handler runs posted work in queue order, so the list swap posted above
                    // runs before notifyCallback handles message 10.
                    h.sendEmptyMessage(10);
                }
            }
        });
        scanThread.start();
    }

    public void loadFromProvider() {
        // Only runs in non-scan mode.
        if (fromPackageManager) return;

        userApps = new ArrayList<>();
        systemApps = new ArrayList<>();

        // This local name shadows the field, which is why the adds below use this.userApps.
        List<InstalledApp> userApps = provider.provideApps();

        for (InstalledApp app : userApps) {
            // marked is reset on every app, including those skipped by the package check right
            // after.
            app.marked = false;

            String packageName = app.packageName;
            if (packageName.contains("com.my.file.free"))
                continue;

            AppChildBean childBean = new AppChildBean();
            // The selection state comes from the provider's app, not from the transfer selection.
            childBean.selected = app.isSelected();
            childBean.appSize = app.size;
            childBean.title = app.name;
            childBean.label = app.name;
            childBean.packageName = app.packageName;
            childBean.dateText = DateUtils.formatSlashDateTime(app.getInstallTime());

            if (app.isSystem) {
                childBean.type = AppChildBean.Type.SYSTEM_APP;
                this.systemApps.add(childBean);
            } else {
                childBean.type = AppChildBean.Type.USER_APP;
                this.userApps.add(childBean);
            }
        }
    }

    public void onStart() {
    }

    public void onStop() {
    }

    /**
     * Unregisters first so no new group loads arrive, then drops a queued list swap and any queued
     * message 10 before nulling the handler.
     */
    public void release() {
        GlobalFileManager.getInstance().removeListener(globalDataListener);

        handler.removeCallbacksAndMessages(null);
        callback = null;
        provider = null;
        handler = null;
        // isKill is only cleared if a scan was ever started, and nothing sets it back to true.
        // After that, any later scan thread on this instance returns before querying.
        if (scanThread != null) {
            isKill = false;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 rebuilds the provider list and then reloads APK groups, 102 only reloads APK groups,
        // and any other code is ignored.
        if (requestCode == 101) {
            loadFromProvider();
            requestRefresh();
        } else if (requestCode == 102) {
            requestRefresh();
        }
    }

    public void requestRefresh() {
        // The result comes back through onGroupsLoaded with typeId 4.
        GlobalFileManager.getInstance().loadGroupAsync(BaseDataBean.FLAG_APK);
    }

    public void onResume() {
    }

    public List<AppGroupBean> buildGroupList() {
        List<AppGroupBean> groups;

        if (!fromPackageManager) {
            // Indexes 0, 1 and 2 go to user, system and APK groups in creation order. With 5 APK
            // files the list is therefore APK(2), user(0), system(1), and without APK files it is
            // user(0), system(1).
            int index = 0;
            groups = new ArrayList<>();
            AppGroupBean group1 = new AppGroupBean(userApps,
                    ScreenUtils.getString(R.string.user_app), GroupSelectBox.SelectState.NONE_SELECTED, true, index++);
            AppGroupBean group2 = new AppGroupBean(systemApps,
                    ScreenUtils.getString(R.string.system_app), GroupSelectBox.SelectState.NONE_SELECTED, false, index++);
            AppGroupBean group3 = new AppGroupBean(apkFiles,
                    ScreenUtils.getString(R.string.filetype_apk), GroupSelectBox.SelectState.NONE_SELECTED, false, index++);

            if (apkFiles != null && apkFiles.size() > 0) {
                groups.add(group3);
            }

            groups.add(group1);
            groups.add(group2);
        } else {
            // Scan-mode order is the APK group (only if non-empty, index 2), then user (0), then
            // system (1).
            groups = new ArrayList<>();
            if (apkFiles != null && apkFiles.size() > 0) {
                groups.add(new AppGroupBean(apkFiles, ScreenUtils.getString(R.string.filetype_apk),
                        GroupSelectBox.SelectState.NONE_SELECTED, false, 2));
            }
            if (systemApps != null && userApps != null) {
                AppGroupBean group1 = new AppGroupBean(systemApps,
                        ScreenUtils.getString(R.string.system_app), GroupSelectBox.SelectState.NONE_SELECTED, false, 1);
                groups.add(new AppGroupBean(userApps,
                        ScreenUtils.getString(R.string.user_app), GroupSelectBox.SelectState.NONE_SELECTED, true, 0));
                groups.add(group1);
                // Stores this list as AppManager's shared groups, which updateSelectState and the
                // return below read.
                AppManager.getInstance().setGroups(groups);
            } else {
                // The shared list is cleared instead, so an APK group added to the local list
                // above is not part of what is returned.
                AppManager.getInstance().getGroups().clear();
            }

            // The returned list is AppManager's shared list with its selection flags just
            // refreshed, not the local list.
            updateSelectState();
            groups = AppManager.getInstance().getGroups();
        }

        return groups;
    }
}
