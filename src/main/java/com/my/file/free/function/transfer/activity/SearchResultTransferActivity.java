/*
 * Shows the results of a keyword search over images, videos, apps, APK files, music, documents and
 * archives, and lets the user add or remove each result from the shared transfer selection.
 * onCreate builds the views with an empty adapter and then queues a background task on
 * SerialTaskRunner. That task fills searchResults and posts message 1 to a weak-referenced
 * handler, which shows the list on the main thread. The selection lives in
 * TransferSelectionManager: each toggle posts a SelectionState on the event bus, and upDate
 * rebuilds every result's checked flag from the manager when a state arrives with enabled set and
 * selected clear. onDestroy drops pending messages, the event bus subscription and the adapter's
 * loader registration.
 */
package com.my.file.free.function.transfer.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.commomview.GroupSelectBox;
import com.my.file.free.function.apkmanager.AppChildBean;
import com.my.file.free.function.apkmanager.AppGroupBean;
import com.my.file.free.function.apkmanager.AppManager;
import com.my.file.free.function.search.view.SearchActivity;
import com.my.file.free.function.transfer.SerialTaskRunner;
import com.my.file.free.function.transfer.SelectionState;
import com.my.file.free.function.transfer.TransferSelectionManager;
import com.my.file.free.function.transfer.bean.FileChild;
import com.my.file.free.globaldata.FileInfoFactory;
import com.my.file.free.globaldata.GlobalFileManager;
import com.my.file.free.globaldata.bean.ApkGroupBean;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.BaseGroupBean;
import com.my.file.free.ui.view.SearchTitleListener;
import com.my.file.free.ui.view.SearchTitleView;
import com.my.file.free.ui.widget.CommonStatusView;
import com.my.file.free.util.DateUtils;
import com.my.file.free.util.ScreenUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.PackageManagerProvider;

public class SearchResultTransferActivity extends SendBaseActivity {


    private SearchTitleView titleView;
    private CommonStatusView statusView;
    private RecyclerView recyclerView;
    private String keyword;
    /**
     * Filled on the runner thread, then read on the main thread after message 1. It is null until
     * loadSearchResults runs.
     */
    private ArrayList<BaseDataBean> searchResults;
    private SearchResultAdapter adapter;
    /**
     * The keyword as typed, shown in the title. keyword holds the lower-cased copy used for
     * matching.
     */
    private String query;
    private ProgressBar loadingBar;
    /**
     * Set once results are displayed. upDate neither iterates nor rebinds the list before then,
     * while the background task may still be filling it.
     */
    private boolean resultsShown;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        TheApplication.getEventBus().register(this);
        // initViews runs first and builds the adapter while searchResults is still null. The
        // adapter treats that as empty until showSearchResults hands it the list.
        initViews();
        loadSearchResults();

    }

    /**
     * Delivers the background task's completion to the main thread. A handler made with no
     * arguments uses the looper of the thread that creates the activity.
     */
    Handler handler = new MessageHandler(this);

    /**
     * Static and holding only a weak reference, so a queued message does not keep a destroyed
     * activity alive. Message 1 means the results are ready.
     */
    public static class MessageHandler extends Handler {
        WeakReference<SearchResultTransferActivity> activityRef;

        public MessageHandler(SearchResultTransferActivity resultActivity) {
            activityRef = new WeakReference<>(resultActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    SearchResultTransferActivity activity = activityRef.get();
                    // A null referent means the activity was collected or onDestroy cleared the
                    // reference, so the results are dropped.
                    if (activity != null)
                        activity.showSearchResults();
                    break;
            }
        }
    }

    private void loadSearchResults() {
        // The intent must carry the search_result extra, because toLowerCase is called on it
        // directly. Lower-casing makes all the matching below case-insensitive: a keyword of Cam
        // matches a title of camera.
        keyword = getIntent().getStringExtra("search_result");
        query = keyword;
        keyword = keyword.toLowerCase(); //转化为小写做匹配
        // A fresh list for each load. The adapter still holds null until showSearchResults passes
        // it this one.
        searchResults = new ArrayList<>();
        // All scanning runs off the main thread on the serial runner, and the only hand-back is
        // message 1 at the end.
        SerialTaskRunner.getInstance().enqueue(new Runnable() {
            @Override
            public void run() {
                // Uses the app groups AppManager already has. Only when it returns none does the
                // task build its own groups from launcher activities and known APK files.
                List<AppGroupBean> ApplicationInfos = AppManager.getInstance().getGroups();
                if (ApplicationInfos == null || ApplicationInfos.size() == 0) {
                    if (ApplicationInfos == null) {
                        ApplicationInfos = new ArrayList<>();
                    }
                    List<AppChildBean> systemList = new ArrayList<>();
                    List<AppChildBean> userList = new ArrayList<>();
                    List<ResolveInfo> resolveInfos = ScreenUtils.queryLauncherActivities(TheApplication.getAppContext());
                    // Each launcher activity yields one entry, so an app with several launcher
                    // activities is listed once per activity.
                    for (ResolveInfo info : resolveInfos) {
                        ApplicationInfo lApplicationInfo = info.activityInfo.applicationInfo;
                        File lFile = new File(lApplicationInfo.sourceDir);
                        // Apps whose source file is gone are skipped, and appSize is that file's
                        // length.
                        if (lFile.exists()) {
                            final AppChildBean fileInfo = new AppChildBean();
                            fileInfo.selected = false;
                            fileInfo.appSize = lFile.length();
                            fileInfo.packageName = lApplicationInfo.packageName;
                            fileInfo.appInfo = lApplicationInfo;
                            fileInfo.title = info.loadLabel(PackageManagerProvider.getInstance().getPackageManager())
                                    .toString();
                            fileInfo.label = info.loadLabel(
                                    PackageManagerProvider.getInstance().getPackageManager()).toString();
                            // If the package lookup throws, the install date falls back to time
                            // zero, formatted the same way.
                            try {
                                PackageInfo packageInfo = PackageManagerProvider.getInstance().getPackageManager()
                                        .getPackageInfo(lApplicationInfo.packageName,
                                                0);
                                fileInfo.dateText = DateUtils.formatSlashDateTime(packageInfo.firstInstallTime);
                            } catch (Exception e) {
                                fileInfo.dateText = DateUtils.formatSlashDateTime(0L);

                            }
                            // The FLAG_SYSTEM bit decides the group; everything else counts as a
                            // user app.
                            boolean isSystem = (lApplicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                            if (isSystem) {
                                fileInfo.type = AppChildBean.Type.SYSTEM_APP;
                                systemList.add(fileInfo);
                            } else {
                                fileInfo.type = AppChildBean.Type.USER_APP;
                                userList.add(fileInfo);
                            }
                        }
                    }

                    List<AppChildBean> apkList = new ArrayList<>();
                    //先查找所有的apk文件
                    List<ApkGroupBean> apkGroupBeen = GlobalFileManager.getInstance().getApkGroups();
                    for (int i = 0; i < apkGroupBeen.size(); i++) {
                        ApkGroupBean mBean = apkGroupBeen.get(i);
                        for (int j = 0; j < mBean.getChildCount(); j++) {
                            BaseDataBean dataBean = mBean.getChild(j);
                            // APK files missing on disk are dropped. Kept ones copy the fields
                            // that later become the result bean.
                            if (new File(dataBean.fullPath).exists()) {
                                AppChildBean fileInfo = new AppChildBean();
                                fileInfo.type = AppChildBean.Type.APK_FILE;
                                fileInfo.title = dataBean.fileName;
                                fileInfo.flag = BaseDataBean.FLAG_APK;
                                fileInfo.fullPath = dataBean.fullPath;
                                fileInfo.parentPath = dataBean.parentPath;
                                fileInfo.fileSize = dataBean.size;
                                fileInfo.dateText = DateUtils.formatSlashDateTime(dataBean.lastModify);
                                apkList.add(fileInfo);
                            }

                        }
                    }


                    // The last constructor argument differs per group: user 0, system 1, APK 2.
                    // The groups are appended in the order APK, user, system, and that is the
                    // order their matches enter the results.
                    AppGroupBean systemGroup = new AppGroupBean(systemList,
                            ScreenUtils.getString(R.string.system_app),
                            GroupSelectBox.SelectState.NONE_SELECTED, false,
                            1);
                    AppGroupBean userGroup = new AppGroupBean(userList,
                            ScreenUtils.getString(R.string.user_app),
                            GroupSelectBox.SelectState.NONE_SELECTED, true,
                            0);
                    AppGroupBean apkGroup = new AppGroupBean(apkList,
                            ScreenUtils.getString(R.string.filetype_apk),
                            GroupSelectBox.SelectState.NONE_SELECTED, false,
                            2);

                    ApplicationInfos.add(apkGroup);
                    ApplicationInfos.add(userGroup);
                    ApplicationInfos.add(systemGroup);


                }
                // Result order follows the call order: images, videos, then apps and APKs, then
                // music, documents and archives.
                addGroupResults(GlobalFileManager.getInstance().getImageGroups());
                addGroupResults(GlobalFileManager.getInstance().getVideoGroups());
                for (AppGroupBean group : ApplicationInfos) {
                    List<AppChildBean> children = group.getChildren();
                    if (children != null) {
                        for (AppChildBean child : children) {
                            // Empty or null titles never match. Each matched child is wrapped in a
                            // new bean on every load; APK files get FLAG_APK and everything else
                            // gets FLAG_APPLICATION.
                            if (!TextUtils.isEmpty(child.title)) {
                                if (keyword != null && (child.title.toLowerCase()).contains(keyword)) {
                                    BaseDataBean dataBean = new BaseDataBean();
                                    if (child.type == AppChildBean.Type.APK_FILE)
                                        dataBean.flag = BaseDataBean.FLAG_APK;
                                    else
                                        dataBean.flag = BaseDataBean.FLAG_APPLICATION;
                                    dataBean.isSelected = child.selected;
                                    dataBean.fileName = child.title;
                                    dataBean.mAppPackageName = child.packageName;
                                    // APK entries report their file size, and installed apps
                                    // report the size of their source file.
                                    dataBean.size = child.type == AppChildBean.Type.APK_FILE ? child.fileSize : child.appSize;
                                    dataBean.fullPath = child.fullPath;
                                    dataBean.lastModify = DateUtils.getTimeBlock(child.dateText);
                                    // The original child travels with the bean so that toggling
                                    // selection can pass it to addAppBean and removeAppBean.
                                    dataBean.appChildBean = child;
                                    searchResults.add(dataBean);
                                }
                            }
                        }
                    }
                }
                addGroupResults(GlobalFileManager.getInstance().getMusicGroups());
                addGroupResults(GlobalFileManager.getInstance().getDocumentGroups());
                addGroupResults(GlobalFileManager.getInstance().getZipGroups());
                // The main thread learns the results are ready only after every group has been
                // scanned.
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Unlike app matches, these beans are the instances held in the groups passed in. Every
     * child's isSelected, matched or not, is overwritten from TransferSelectionManager before
     * matching. A null group, a null entry or a null name is skipped.
     */
    public void addGroupResults(List<? extends BaseGroupBean> groupBeans) {
        if (groupBeans != null) {
            for (int i = 0; i < groupBeans.size(); i++) {
                BaseGroupBean listBeans = groupBeans.get(i);
                if (listBeans != null) {
                    for (int j = 0; j < listBeans.getChildCount(); j++) {
                        BaseDataBean mBean = listBeans.getChild(j);
                        if (TransferSelectionManager.getInstance().containsDataBean(mBean))
                            mBean.isSelected = true;
                        else
                            mBean.isSelected = false;
                        // Matching is a lower-cased substring test: the keyword img matches
                        // IMG_0001.jpg.
                        if (mBean.fileName != null && mBean.fileName.toLowerCase().contains(keyword)) {
                            searchResults.add(mBean);
                        }
                    }
                }
            }
        }
    }


    /**
     * Runs on the main thread for every SelectionState on the bus. The state this activity posts
     * has selected set, so it is ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void upDate(SelectionState state) {
        if (state != null) {
            if (state.enabled && !state.selected) {
                // The count updates even before the results are shown.
                updateSelectedCount();
                if (resultsShown && searchResults != null && searchResults.size() > 0) {
                    // Rebuilds each checked flag from the manager, so changes announced by other
                    // senders of SelectionState appear in this list.
                    for (BaseDataBean bean : searchResults) {
                        if (TransferSelectionManager.getInstance().containsDataBean(bean)) {
                            bean.isSelected = true;
                        } else {
                            bean.isSelected = false;
                        }
                    }
                }
                if (resultsShown && adapter != null)
                    adapter.setItems(searchResults);
            }
        }
    }


    /**
     * Reached only through message 1, so it runs after the background task has finished filling
     * the list.
     */
    private void showSearchResults() {
        loadingBar.setVisibility(View.GONE);
        resultsShown = true;
        boolean hasData = false;
        if (searchResults != null && searchResults.size() > 0) {
            hasData = true;
        }
        if (titleView != null) {
            // Two title strings cover several matches and none. Both take query and the count: 3
            // matches give the first string with 3, and zero gives the second with 0.
            if (searchResults.size() > 0)
                titleView.setTitleName(getString(R.string.search_result_title, query, searchResults.size()));
            else
                titleView.setTitleName(getString(R.string.search_result_title_sing, query, 0));
        }

        if (statusView != null) {
            // The status view shows only when there is nothing to list.
            statusView.setVisibility(hasData ? View.GONE : View.VISIBLE);
        }
        if (adapter != null) {
            adapter.setItems(searchResults);
        }
    }


    private void initViews() {
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        titleView = (SearchTitleView) findViewById(R.id.search_title);
        statusView = (CommonStatusView) findViewById(R.id.status_view);

        loadingBar.setVisibility(View.VISIBLE);
        // The title's counter starts from whatever TransferSelectionManager already holds.
        titleView.setSelectCount(String.valueOf(TransferSelectionManager.getInstance().loadChildrenList()));

        titleView.setTitleName(query);
        titleView.setDisplayVisibility(false);
        titleView.setSearchIconVisibility(true);
        titleView.setSortVisibility(false);

        // Search reopens the search screen with this activity's transfer index and closes this
        // one; back only closes it.
        titleView.setClickCallBack(new SearchTitleListener() {
            @Override
            public void onSearchClick() {
                super.onSearchClick();
                SearchActivity.startFromTransfer(SearchResultTransferActivity.this, true, fromTransferIndex);
                finish();
            }

            @Override
            public void onBackClick() {
                super.onBackClick();
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.fragment_search_result_rv);
        // The adapter, its layout manager and the toggle listener are set up only when the layout
        // contains the list.
        if (recyclerView != null) {
            adapter = new SearchResultAdapter(searchResults);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
            adapter.setItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the bean set by the adapter. The view's current selected state,
                    // not the bean's flag, decides whether this click removes or adds.
                    BaseDataBean mBaseDataBean = (BaseDataBean) v.getTag();
                    if (mBaseDataBean != null) {
                        if (v.isSelected()) {
                            mBaseDataBean.isSelected = false;

                            // Removal undoes the add branch. It removes the data bean, the child
                            // entry (by package name for applications, by path otherwise) and, for
                            // applications and APK files, the app bean.
                            TransferSelectionManager.getInstance().removeDataBeanByFlag(mBaseDataBean);
                            if (mBaseDataBean.isFlag(BaseDataBean.FLAG_APPLICATION)) {
                                TransferSelectionManager.getInstance().removeChildrenForBean(FileInfoFactory.create(mBaseDataBean.mAppPackageName), mBaseDataBean);
                            } else {
                                TransferSelectionManager.getInstance().removeChildrenForBean(FileInfoFactory.create(mBaseDataBean.fullPath), mBaseDataBean);
                            }

                            if (mBaseDataBean.isFlag(BaseDataBean.FLAG_APPLICATION) || mBaseDataBean.isFlag(BaseDataBean.FLAG_APK))
                                TransferSelectionManager.getInstance().removeAppBean(mBaseDataBean.appChildBean);

                        } else {
                            mBaseDataBean.isSelected = true;

                            // Each add registers one FileChild copied from the bean. Applications
                            // carry their AppChildBean and use the package name as both parentPath
                            // and the putChildren key; files are keyed by their full path.
                            List<FileChild> lFileChildList = new ArrayList<>();
                            FileChild mFileChild = new FileChild();
                            mFileChild.fullPath = mBaseDataBean.fullPath;
                            mFileChild.fileName = mBaseDataBean.fileName;
                            mFileChild.fileSize = mBaseDataBean.size;
                            mFileChild.fileType = mBaseDataBean.flag;

                            if (mBaseDataBean.isFlag(BaseDataBean.FLAG_APPLICATION)) {
                                mFileChild.appBean = mBaseDataBean.appChildBean;
                                mFileChild.parentPath = mBaseDataBean.mAppPackageName;

                                lFileChildList.add(mFileChild);
                                TransferSelectionManager.getInstance().putChildren(null, lFileChildList, mBaseDataBean.mAppPackageName);

                                TransferSelectionManager.getInstance().addDataBean(mBaseDataBean);
                                TransferSelectionManager.getInstance().addAppBean(mBaseDataBean.appChildBean);
                            } else {
                                lFileChildList.add(mFileChild);

                                TransferSelectionManager.getInstance().putChildren(mBaseDataBean.fullPath, lFileChildList, null);

                                TransferSelectionManager.getInstance().addDataBean(mBaseDataBean);

                                if (mBaseDataBean.isFlag(BaseDataBean.FLAG_APK))
                                    TransferSelectionManager.getInstance().addAppBean(mBaseDataBean.appChildBean);
                            }

                        }
                        // After either branch the counter refreshes, a SelectionState with both
                        // flags set is posted for other subscribers, and the check image is set to
                        // match the bean.
                        titleView.setSelectCount("" + TransferSelectionManager.getInstance().loadChildrenList());
                        SelectionState state = new SelectionState();
                        state.enabled = true;
                        state.selected = true;
                        TheApplication.getEventBus().post(state);
                        v.setSelected(mBaseDataBean.isSelected);
                    }

                }
            });
        }
    }

    /**
     * Removing queued messages and clearing the weak reference stop a late message 1 from touching
     * the views. The bus and loader registrations are then dropped before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        //取消Handler可能产生的message
        handler.removeCallbacksAndMessages(null);
        ((MessageHandler) handler).activityRef.clear();
        TheApplication.getEventBus().unregister(this);
        if (adapter != null)
            adapter.release();
        super.onDestroy();
    }

    /**
     * The count comes from loadChildrenList, the same value shown at start and after each toggle.
     */
    public void updateSelectedCount() {
        titleView.setSelectCount("" + TransferSelectionManager.getInstance().loadChildrenList());
    }


}
