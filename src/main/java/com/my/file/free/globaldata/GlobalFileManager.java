/*
 * Keeps one process-wide, in-memory index of files that MediaFileLoader tasks read from the
 * system, and applies file operations to that index and to MediaStore. startScan launches three
 * typed loaders plus a chain of offset loaders. Each loader reports back through onResult or
 * onCancelled2, and when every started loader has reported, the newest-first results become
 * sourceData. loadGroupAsync builds per-category group lists on a background thread and caches
 * them in fields until clearGroups resets them. FileOperationTask edits sourceData and any cached
 * groups, writes a MediaStore batch, then notifies the GlobalData listeners and asks the system to
 * rescan media.
 */
package com.my.file.free.globaldata;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.my.file.free.TheApplication;
import com.my.file.free.function.transfer.bean.PlaceholderBean;
import com.my.file.free.globaldata.bean.ApkGroupBean;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.BaseGroupBean;
import com.my.file.free.globaldata.bean.BigFileBean;
import com.my.file.free.globaldata.bean.DocumentGroupBean;
import com.my.file.free.globaldata.bean.DownloadGroupBean;
import com.my.file.free.globaldata.bean.ImageGroupBean;
import com.my.file.free.globaldata.bean.MusicGroupBean;
import com.my.file.free.globaldata.bean.RecentGroupBean;
import com.my.file.free.globaldata.bean.VideoGroupBean;
import com.my.file.free.globaldata.bean.ZipGroupBean;
import com.my.file.free.home.MainActivity;
import com.my.file.free.util.DateUtils;
import com.my.file.free.util.Logger2;
import com.my.file.free.util.MediaPathUtil;
import com.my.file.free.util.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Single shared instance that acts as the callback for every MediaFileLoader it starts, so all
 * scan results funnel into this object.
 */
public final class GlobalFileManager implements MediaFileLoader.LoadCallback {

    private final static String TAG = GlobalFileManager.class.getSimpleName();

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static GlobalFileManager instance;

    // data
    private List<BaseDataBean> sourceData = new ArrayList<>();
    /**
     * Collects the results of the scan in progress. Only when the scan completes are its beans
     * copied into sourceData, so readers keep seeing the previous complete set while a rescan
     * runs.
     */
    private List<BaseDataBean> scannedData = new ArrayList<>();
    /**
     * Registered through addListener without duplicates. Every notification (first scan, group
     * load, file operation, data change) iterates this list.
     */
    private List<GlobalData> listeners = new ArrayList<>();
    /**
     * Becomes true once the first complete scan has been copied into sourceData, and nothing shown
     * resets it. Group loading, counts and sizes all return early or -1 while it is false.
     */
    private boolean loaded = false;
    // scan
    private int delayedCount = 0;
    /**
     * Together with delayedCount (offset steps scheduled), this is the number of loaders expected
     * to report. The scan counts as finished when their sum equals completedCount.
     */
    private int launchedCount = 0;
    /**
     * Incremented from onResult and onCancelled2, which run as loader callbacks rather than inside
     * startScan.
     */
    private volatile int completedCount = 0;
    private boolean paused = false;
    // pending
    private List<LoadGroupTask> runningTasks = new ArrayList<>();
    /**
     * Group type of the most recently started LoadGroupTask, or -1 when none is waiting. Only a
     * task whose type still matches delivers its result. For example, requesting IMAGE and then
     * VIDEO before IMAGE finishes leaves VIDEO here, so the image list is cached but not
     * delivered.
     */
    private int pendingLoadType = -1;
    /**
     * Set when a rescan finishes while MainActivity is not the current activity. The swap of
     * sourceData is then deferred until applyPendingUpdate runs.
     */
    private boolean needsRefresh = false;
    // threads
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private File tempFile = new File(TheApplication.getContext().getFilesDir().getPath() + File.separator + "global.tmp");
    // group
    private List<ZipGroupBean> zipGroups;
    /**
     * Cached group lists, one per category. Null means not built yet. LoadGroupTask fills them,
     * FileOperationTask patches the ones already built, and clearGroups resets all of them to
     * null.
     */
    private List<ApkGroupBean> apkGroups;
    private List<RecentGroupBean> recentGroups;
    private List<ImageGroupBean> imageGroups;
    private List<MusicGroupBean> musicGroups;
    private List<VideoGroupBean> videoGroups;
    private List<BigFileBean> bigFileGroups;
    private List<DocumentGroupBean> documentGroups;
    private List<DownloadGroupBean> downloadGroups;

    /**
     * Each of these getters returns the cached list as is, which stays null until loadGroupAsync
     * has built that category.
     */
    public List<ImageGroupBean> getImageGroups() {
        return imageGroups;
    }

    public List<DocumentGroupBean> getDocumentGroups() {
        return documentGroups;
    }

    public List<ApkGroupBean> getApkGroups() {
        return apkGroups;
    }

    public List<MusicGroupBean> getMusicGroups() {
        return musicGroups;
    }

    public List<VideoGroupBean> getVideoGroups() {
        return videoGroups;
    }

    /**
     * Flattens the children of every image group, in group order, into a new list. Returns an
     * empty list when image groups have not been built.
     */
    public List<BaseDataBean> getAllImageChildren() {
        List<BaseDataBean> list = new ArrayList<>();
        if (imageGroups != null) {
            for (int i = 0; i < imageGroups.size(); i++) {
                ImageGroupBean g = imageGroups.get(i);
                list.addAll(g.getChildren());
            }
        }
        return list;
    }

    public List<ZipGroupBean> getZipGroups() {
        return zipGroups;
    }

    /**
     * Private so that getInstance is the only way to obtain the manager.
     */
    private GlobalFileManager() {
    }

    /**
     * Double-checked creation under the class lock. The first caller creates the instance, and
     * every later call returns that same object.
     */
    public static GlobalFileManager getInstance() {
        if (instance == null) {
            synchronized (GlobalFileManager.class) {
                if (instance == null) {
                    instance = new GlobalFileManager();
                }
            }
        }
        return instance;
    }

    /**
     * Spacing between the offsets handed to chained loaders. Step n receives n * QUERY_INTERVAL,
     * so the first three steps get 0, 4000 and 8000.
     */
    private static final int QUERY_INTERVAL = 4000;

    /**
     * Set by startScan and read only to log how long the scan took.
     */
    private long startTime;

    /**
     * Ignored while a scan is still running. Otherwise it resets the counters and scannedData,
     * starts the video, audio and image loaders, and schedules the first offset step. Right after
     * this call delayedCount=1, launchedCount=3 and completedCount=0, so the scan ends once 3 +
     * (number of offset steps) loaders have reported.
     */
    public void startScan() {
        if (!isScanning()) {
            // Cleared here because a fresh scan will produce newer data than any deferred result.
            needsRefresh = false;
            delayedCount = 0;
            launchedCount = 0;
            completedCount = 0;
            scannedData.clear();
            startTime = System.currentTimeMillis();
            new MediaFileLoader(BaseDataBean.FLAG_VIDEO, this).executeOnExecutor(executor);
            launchedCount += 1;
            new MediaFileLoader(BaseDataBean.FLAG_AUDIO, this).executeOnExecutor(executor);
            launchedCount += 1;
            new MediaFileLoader(BaseDataBean.FLAG_IMAGE, this).executeOnExecutor(executor);
            launchedCount += 1;
            scheduleScanStep();
        }
    }

    /**
     * True while some started loader has not yet reported. Before the first scan all three
     * counters are 0, so this returns false.
     */
    public boolean isScanning() {
        return (delayedCount + launchedCount) != completedCount;
    }

    private void scheduleScanStep() {
        // Counted before the loader starts: its onQueryStarted (on the loader's thread) schedules
        // the next step and must see this step already counted, or two steps get offset 0.
        int offset = delayedCount * QUERY_INTERVAL;
        delayedCount += 1;
        // The loader receives this manager as its callback. Its onQueryStarted calls
        // scheduleScanStep again, so steps keep chaining for as long as loaders invoke that
        // callback.
        new MediaFileLoader(this, offset).executeOnExecutor(executor);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Does nothing until the first scan has loaded. The task is kept in runningTasks so that
     * refreshSourceData can cancel it before sourceData is replaced.
     */
    public void loadGroupAsync(int loadType) {
        if (loaded) {
            LoadGroupTask task = new LoadGroupTask(loadType);
            runningTasks.add(task);
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Returns the cached group list for one category, building it on an executor thread if needed,
     * and hands it to the listeners on the main thread.
     */
    private class LoadGroupTask extends AsyncTask<Void, Void, List<? extends BaseGroupBean>> {

        private int groupType;

         LoadGroupTask(int loadType) {
             groupType = loadType;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the thread that calls executeOnExecutor, before any background work starts.
            // Claiming the pending type here means the most recent request always wins over
            // earlier ones still running.
            pendingLoadType = groupType;
        }

        @Override
        protected List<? extends BaseGroupBean> doInBackground(Void... voids) {
            // Stays null for a type the switch does not handle, because there is no default
            // branch. Cached lists are reused without being rebuilt, and new ones are stored
            // straight into the manager's fields from this background thread.
            List<? extends BaseGroupBean> groups = null;
            // second argument of groupFiles: 1 groups by flag, 2 groups by parent directory
            switch (groupType) {
                case BaseDataBean.FLAG_IMAGE:
                    if (imageGroups == null) {
                        imageGroups = (List<ImageGroupBean>) groupFiles(groupType, 2);
                    }
                    groups = imageGroups;
                    break;
                case BaseDataBean.FLAG_VIDEO:
                    if (videoGroups == null) {
                        videoGroups = (List<VideoGroupBean>) groupFiles(groupType, 2);
                    }
                    groups = videoGroups;
                    break;
                case BaseDataBean.FLAG_AUDIO:
                    if (musicGroups == null) {
                        musicGroups = (List<MusicGroupBean>) groupFiles(groupType, 2);
                    }
                    groups = musicGroups;
                    break;
                case BaseDataBean.FLAG_DOCUMENT:
                    if (documentGroups == null) {
                        documentGroups = (List<DocumentGroupBean>) groupFiles(groupType, 1);
                    }
                    groups = documentGroups;
                    break;
                case BaseDataBean.FLAG_ZIPMODEL:
                    if (zipGroups == null) {
                        zipGroups = (List<ZipGroupBean>) groupFiles(groupType, 1);
                    }
                    groups = zipGroups;
                    break;
                case BaseDataBean.FLAG_APK:
                    if (apkGroups == null) {
                        apkGroups = (List<ApkGroupBean>) groupFiles(groupType, 1);
                    }
                    groups = apkGroups;
                    break;
                // Recent files are grouped by buildRecentGroups, which selects beans by their
                // latest field rather than by flag.
                case BaseDataBean.FLAG_RECENTs:
                    if (recentGroups == null) {
                        recentGroups = buildRecentGroups();
                    }
                    groups = recentGroups;
                    break;
                case BaseDataBean.FLAG_DOWNLOAD:
                    if (downloadGroups == null) {
                        downloadGroups = buildDownloadGroups();
                    }
                    groups = downloadGroups;
                    break;
                    // Big files are selected by the bigfile field and grouped by size region in
                    // buildBigFileGroups.
                    case BaseDataBean.FLAG_BEAG:
                    if (bigFileGroups == null) {
                        bigFileGroups = buildBigFileGroups();
                    }
                    groups = bigFileGroups;
                    break;
            }
            return groups;
        }

        @Override
        protected void onCancelled() {
            // A cancelled task releases the pending type only if it still owns it, so a newer
            // task's claim is kept.
            if (pendingLoadType == groupType) {
                pendingLoadType = -1;
            }
        }

        @Override
        protected void onPostExecute(List<? extends BaseGroupBean> list) {
            // Runs on the main thread, so listeners receive groups on the same thread that issued
            // the request.
            deliverGroups(list);
        }

        /**
         * Delivers only if this type is still pending, then resets the claim to -1. If two tasks
         * of the same type run, the first to finish delivers and the second is dropped, although
         * both leave the list cached.
         */
        protected void deliverGroups(List<? extends BaseGroupBean> list) {
            if (pendingLoadType == groupType) {
                pendingLoadType = -1;
                for (GlobalData listener : listeners) {
                    listener.onGroupsLoaded(groupType, list);
                }
            }
        }

        /**
         * Beans flagged as downloads are added to every existing group whose groupTitleFlag they
         * carry; the inner loop does not break. A bean matching no group seeds a new group, so
         * groups appear in the order of their first bean in sourceData.
         */
        private List<DownloadGroupBean> buildDownloadGroups() {
            List<DownloadGroupBean> list = new ArrayList<>();
            for (BaseDataBean l : sourceData) {
                if (l.isFlag(BaseDataBean.FLAG_DOWNLOAD)) {
                    boolean added = false;
                    for (DownloadGroupBean g : list) {
                        if (l.isFlag(g.groupTitleFlag)) {
                            added = true;
                            g.addChild(l);
                        }
                    }
                    if (!added) {
                        list.add(new DownloadGroupBean(l));
                    }
                }
            }
            return list;
        }

        /**
         * Returns null when cancelled, when sourceData is null, or when any entry is null.
         * Otherwise returns the groups for beans carrying flag type, arranged according to
         * catalog. Beans whose type has no constructor in the matching switch are dropped.
         */
        private List<? extends BaseGroupBean> groupFiles(int type, int catalog) {
            BaseGroupBean g;
            List<BaseGroupBean> list = new ArrayList<>();
            if (sourceData == null) {
                return null;
            }
            for (BaseDataBean mf : sourceData) {
                // A single null entry aborts the whole grouping, so the caller caches null and the
                // next request rebuilds.
                if (mf == null) return null;
                // Checked on every bean so that refreshSourceData's cancel stops a build over data
                // that is about to be replaced.
                if (isCancelled()) {
                    return null;
                }
                if (mf.isFlag(type)) {
                    boolean added = false;
                    // 0: by time, 1: by flag, otherwise by parent directory
                    if (catalog == 0) {
                        for (BaseGroupBean c : list) {
                            if (isCancelled()) {
                                return null;
                            }
                            if (type == BaseDataBean.FLAG_RECENTs) {
                                if (((RecentGroupBean) c).isGroupOf(mf)) {
                                    added = true;
                                    ((RecentGroupBean) c).addChild(mf);
                                    break;
                                }
                            } else {
                                // Compares each group's time against the bean's lastModify floored
                                // to its time block, so files from the same block share a group.
                                if (c.groupTime == DateUtils.floorToTimeBlock(mf.lastModify)) {
                                    added = true;
                                    c.addChild(mf);
                                    break;
                                }
                            }
                        }
                        if (!added) {
                            g = null;
                            switch (type) {
                                case BaseDataBean.FLAG_RECENTs:
                                    g = new RecentGroupBean(mf);
                                    break;
                            }
                            if (g != null) {
                                // Inserted at the front, so the group created most recently comes
                                // first.
                                list.add(0, g);
                            }
                        }
                    } else if (catalog == 1) {
                        // A bean joins every group whose flag it carries, not just the first, so
                        // it can appear in more than one group.
                        for (BaseGroupBean c : list) {
                            if (mf.isFlag(c.flag)) {
                                added = true;
                                c.addChild(mf);
                            }
                        }
                        if (!added) {
                            g = null;
                            switch (type) {
                                case BaseDataBean.FLAG_DOCUMENT:
                                    g = new DocumentGroupBean(mf);
                                    break;
                                case BaseDataBean.FLAG_ZIPMODEL:
                                    g = new ZipGroupBean(mf);
                                    break;
                                case BaseDataBean.FLAG_APK:
                                    g = new ApkGroupBean(mf);
                                    break;
                                case BaseDataBean.FLAG_DOWNLOAD:
                                    g = new DownloadGroupBean(mf);
                                    break;
                            }
                            if (g != null) {
                                list.add(g);
                            }
                        }
                    } else {
                        // Since a group is created only when no group has this parentPath, each
                        // directory ends up with one group. For example, /a/1.jpg, /b/2.jpg and
                        // /a/3.jpg produce [/a: 1, 3] and [/b: 2].
                        for (BaseGroupBean c : list) {
                            if (c.parentPath.equals(mf.parentPath)) {
                                added = true;
                                c.addChild(mf);
                            }
                        }
                        if (!added) {
                            g = null;
                            switch (type) {
                                case BaseDataBean.FLAG_IMAGE:
                                    g = new ImageGroupBean(mf);
                                    break;
                                case BaseDataBean.FLAG_AUDIO:
                                    g = new MusicGroupBean(mf);
                                    break;
                                case BaseDataBean.FLAG_VIDEO:
                                    g = new VideoGroupBean(mf);
                                    break;
                            }
                            if (g != null) {
                                list.add(g);
                            }
                        }
                    }
                }
            }
            return list;
        }
    }

    /**
     * Groups beans with bigfile set by equal sizeRegion, creating groups in the order their first
     * bean appears in sourceData. Each bean is added to every group with its region, with no
     * break.
     */
    private List<BigFileBean> buildBigFileGroups() {
        List<BigFileBean> list = new ArrayList<>();
        for (BaseDataBean d : sourceData) {
            if (d.bigfile) {
                boolean added = false;
                for (BigFileBean b : list) {
                    if (b.sizeRegion == d.sizeRegion) {
                        added = true;
                        b.addChild(d);
                    }
                }
                if (!added) {
                    list.add(new BigFileBean(d));
                }
            }
        }
        return list;
    }

    /**
     * Groups beans with latest set using RecentGroupBean.isGroupOf. The match loop has no break,
     * so a bean goes into every group that accepts it, and a new group is created only when none
     * does.
     */
    private List<RecentGroupBean> buildRecentGroups() {
        List<RecentGroupBean> list = new ArrayList<>();
        for (BaseDataBean d : sourceData) {
            if (d.latest) {
                boolean added = false;
                for (RecentGroupBean r : list) {
                    if (r.isGroupOf(d)) {
                        added = true;
                        r.addChild(d);
                    }
                }
                if (!added) {
                    list.add(new RecentGroupBean(d));
                }
            }
        }
        return list;
    }

    /**
     * Returns -1 before the first load. For categories whose groups are built, it sums the
     * children of those groups. Otherwise it counts matching beans in sourceData. The recent type
     * always takes that counting path.
     */
    public int getCountByType(int type) {
        if (!isLoaded()) {
            return -1;
        }
        boolean match = false;
        int count = 0;
        switch (type) {
            case BaseDataBean.FLAG_IMAGE:
                if (imageGroups != null) {
                    match = true;
                    for (ImageGroupBean g : imageGroups) {
                        count += g.getChildCount();
                    }
                }
                break;
            case BaseDataBean.FLAG_VIDEO:
                if (videoGroups != null) {
                    match = true;
                    for (VideoGroupBean g : videoGroups) {
                        count += g.getChildCount();
                    }
                }
                break;
            case BaseDataBean.FLAG_AUDIO:
                if (musicGroups != null) {
                    match = true;
                    for (MusicGroupBean g : musicGroups) {
                        count += g.getChildCount();
                    }
                }
                break;
            case BaseDataBean.FLAG_APK:
                if (apkGroups != null) {
                    match = true;
                    for (ApkGroupBean g : apkGroups) {
                        count += g.getChildCount();
                    }
                }
                break;
            case BaseDataBean.FLAG_ZIPMODEL:
                if (zipGroups != null) {
                    match = true;
                    for (ZipGroupBean g : zipGroups) {
                        count += g.getChildCount();
                    }
                }
                break;
            case BaseDataBean.FLAG_DOCUMENT:
                if (documentGroups != null) {
                    match = true;
                    for (DocumentGroupBean g : documentGroups) {
                        count += g.getChildCount();
                    }
                }
                break;
            case BaseDataBean.FLAG_DOWNLOAD:
                if (downloadGroups != null) {
                    match = true;
                    for (DownloadGroupBean g : downloadGroups) {
                        count += g.getChildCount();
                    }
                }
                break;
            case BaseDataBean.FLAG_RECENTs:
                break;
            case BaseDataBean.FLAG_APPLICATION:
                // Number of storage paths reported by ScreenUtils minus one; for example, two
                // paths give 1.
                count = ScreenUtils.getStoragePaths(TheApplication.getContext()).size() - 1;
                match = true;
                break;
        }
        // Fallback for a category whose group list is not built yet, or for a type the switch does
        // not cover.
        if (!match) {
            for (BaseDataBean l : sourceData) {
                if (l.isFlag(type)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Sums the size of beans carrying flag type. Location 0 counts all of them, 1 only phone
     * storage and 2 everything else; any other location gives 0, and -1 means not loaded. For
     * example, flagged beans of 10 on phone and 5 elsewhere give 15, 10 and 5.
     */
    public long getTotalSize(int type, int location) {
        if (!loaded) {
            return -1;
        }
        if (location < 0 || location > 2) return 0;
        long size = 0;
        for (BaseDataBean d : sourceData) {
            if (d.isFlag(type)) {
                if (location == 0) {
                    size += d.size;
                } else if (location == 1 && d.isPhoneStorage) {
                    size += d.size;
                } else if (location == 2 && !d.isPhoneStorage) {
                    size += d.size;
                }
            }
        }
        return size;
    }

    /**
     * Sums getSortSize rather than size for every bean marked bigfile. Returns -1 before the first
     * load.
     */
    public long getBigFileTotalSize() {
        if (!loaded) {
            return -1;
        }
        long size = 0;
        for (BaseDataBean d : sourceData) {
            if (d.bigfile) {
                size += d.getSortSize();
            }
        }
        return size;
    }

    /**
     * Same as getBigFileTotalSize, but over beans marked latest.
     */
    public long getRecentTotalSize() {
        if (!loaded) {
            return -1;
        }
        long size = 0;
        for (BaseDataBean d : sourceData) {
            if (d.latest) {
                size += d.getSortSize();
            }
        }
        return size;
    }

    /**
     * Operation codes stored in FileOperationTask.opType and dispatched in doInBackground and
     * finishOperation.
     */
    public static final int TYPE_DELETE = 1;
    public static final int TYPE_COPY = 2;
    public static final int TYPE_MOVE = 3;

    /**
     * One task per request. It is either a rename (targetPath to targetFile) or a list operation
     * (files, destDir, opType, plus a type filter). Its background step patches sourceData and
     * whichever group lists are built, then applies a MediaStore batch. Listeners are notified and
     * a media scan starts in onPostExecute.
     */
    private class FileOperationTask extends AsyncTask<Integer, Void, Void> {

        private List<File> files;
        private String targetPath;
        private File targetFile;
        private boolean isRename;
        private int opType;
        /**
         * Flag filter applied to beans during delete and move; 0 means every bean is considered.
         */
        private int type = 0;
        private ContentResolver cr = TheApplication.getContext().getContentResolver();
        private String destDir;

        /**
         * Rename form: path is the old absolute path and file is the already renamed file.
         */
        FileOperationTask(String path, File file) {
            targetFile = file;
            targetPath = path;
            isRename = true;
        }

        /**
         * List form: dest is used only by move, and delType becomes the bean filter.
         */
        FileOperationTask(List<File> files, String dest, int opType, int delType) {
            this.files = files;
            this.destDir = dest;
            this.opType = opType;
            type = delType;
            isRename = false;
        }

        @Override
        protected Void doInBackground(Integer... params) {
            Log.e("global", opType + ";DataOperateTask do In background flag:" + type);
            // If the input is null the work is skipped, yet onPostExecute still runs, so listeners
            // are notified anyway.
            if (isRename) {
                if (targetFile != null) {
                    renameFile();
                }
            } else {
                if (files != null) {
                    switch (opType) {
                        case TYPE_DELETE:
                            // Any exception from deleteFiles is swallowed so that onPostExecute
                            // and the listener callbacks still run.
                            try {
                                deleteFiles();
                            } catch (Exception e) {

                            }
                            break;
                        case TYPE_COPY:
                            copyFiles();
                            break;
                        case TYPE_MOVE:
                            moveFiles();
                            break;
                    }
                }
            }
            return null;
        }

        /**
         * Walks sourceData from the end, so removing the bean at index i leaves the indices still
         * to visit unchanged. Each bean that passes the filter is compared with the
         * still-unmatched files. A match removes the bean from sourceData and every built group,
         * and drops that file from the pending list.
         */
        private void deleteFiles() {
            Logger2.debug(TAG, "enter delete task");
            // Works on a copy, because the caller's list is still needed for the MediaStore batch
            // and for onFilesDeleted.
            List<File> mDeleteCollection = new ArrayList<>(files);
            for (int i = sourceData.size() - 1; i >= 0; i--) {
                if (isCancelled()) {
                    return;
                }
                BaseDataBean d = sourceData.get(i);
                if (type == 0 || d.isFlag(type)) {
                    for (int j = mDeleteCollection.size() - 1; j >= 0; j--) {
                        if (isCancelled()) {
                            return;
                        }
                        File file = mDeleteCollection.get(j);
                        // Directories are never matched against beans, so they stay pending and
                        // the walk then covers all of sourceData.
                        if (!file.isDirectory()) {
                            if (d.fullPath.equals(file.getAbsolutePath())) {
                                // remove from sourceData
                                sourceData.remove(d);
                                Log.e("global", "delete from mSourceData - find the bean:" + d.fullPath);
                                // remove from each list
                                if (d.isFlag(BaseDataBean.FLAG_IMAGE)) {
                                    removeFromGroup(imageGroups, d);
                                } else if (d.isFlag(BaseDataBean.FLAG_VIDEO)) {
                                    removeFromGroup(videoGroups, d);
                                } else if (d.isFlag(BaseDataBean.FLAG_AUDIO)) {
                                    removeFromGroup(musicGroups, d);
                                } else if (d.isFlag(BaseDataBean.FLAG_DOCUMENT)) {
                                    removeFromFlagGroup(documentGroups, d);
                                } else if (d.isFlag(BaseDataBean.FLAG_ZIPMODEL)) {
                                    removeFromFlagGroup(zipGroups, d);
                                } else if (d.isFlag(BaseDataBean.FLAG_APK)) {
                                    removeFromFlagGroup(apkGroups, d);
                                }
                                if (d.isFlag(BaseDataBean.FLAG_DOWNLOAD)) {
                                    removeFromDownloadGroup(downloadGroups, d);
                                }
                                if (recentGroups != null && d.latest) {
                                    Log.e("global", "deleteFromRecentDataEachList:" + d.fullPath);
                                    for (RecentGroupBean g : recentGroups) {
                                        // The loop breaks immediately after removing an element
                                        // from recentGroups. That break is what keeps the for-each
                                        // from continuing over a list it has just changed.
                                        if (g.contains(d)) {
                                            g.removeChild(d);
                                            // remove group if empty
                                            if (g.getChildCount() == 0) {
                                                recentGroups.remove(g);
                                            }
                                            break;
                                        }
                                    }
                                }
                                if (bigFileGroups != null && d.bigfile) {
                                    // Indexed backwards, so removing an emptied group does not
                                    // disturb the loop.
                                    for (int k = bigFileGroups.size() - 1; k >= 0; k--) {
                                        BigFileBean g = bigFileGroups.get(k);
                                        if (g.contains(d)) {
                                            g.removeChild(d);
                                            if (g.getChildCount() == 0) {
                                                bigFileGroups.remove(g);
                                            }
                                            break;
                                        }
                                    }
                                }
                                // Each file matches at most one bean, so it is dropped and the
                                // search moves to the next bean.
                                mDeleteCollection.remove(file);
                                break;
                            }
                        }
                    }
                    // Once every file has been matched, the rest of sourceData is skipped.
                    if (mDeleteCollection.size() == 0) {
                        break;
                    }
                }
            }

            // delete from system
            Uri external = MediaStore.Files.getContentUri("external");
            // A single builder is reused. withSelection replaces the previous selection, and each
            // build() captures the current state, so every operation deletes the rows whose DATA
            // equals one file's path, directories included.
            ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(external);
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            for (File file : files) {
                builder.withSelection(MediaStore.Files.FileColumns.DATA + "=?", new String[]{file.getPath()});
                builder.withYieldAllowed(true);
                operations.add(builder.build());
            }
            try {
                // PlaceholderBean is posted only when the batch succeeds. On failure the in-memory
                // removals stay in place and the exception is only printed.
                cr.applyBatch(external.getAuthority(), operations);
                TheApplication.getEventBus().post(new PlaceholderBean());
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        /**
         * Removes the bean from the first group with the same parentPath and drops that group if
         * it becomes empty. The break right after keeps iteration from continuing over the
         * modified list.
         */
        private void removeFromGroup(List<? extends BaseGroupBean> groups, BaseDataBean d) {
            if (groups != null) {
                for (BaseGroupBean g : groups) {
                    if (d.parentPath.equals(g.parentPath)) {
                        g.removeChild(d);
                        // remove group if empty
                        if (g.getChildCount() <= 0) {
                            groups.remove(g);
                        }
                        break;
                    }
                }
            }
        }

        /**
         * Scans from the end and removes the bean from every group that holds it.
         */
        private void removeFromFlagGroup(List<? extends BaseGroupBean> groups, BaseDataBean d) {
            if (groups != null) {
                Log.e("global", "deleteFromEachList:" + d.fullPath);
                // Counting down means removing an emptied group at index i leaves the indices
                // still to visit valid.
                for (int i = groups.size() - 1; i >= 0; i--) {
                    BaseGroupBean g = groups.get(i);
                    if (g.contains(d)) {
                        g.removeChild(d);
                        // remove group if empty
                        if (g.getChildCount() == 0) {
                            groups.remove(g);
                        }
                    }
                }
            }
        }

        /**
         * Removes the bean only from the last group, scanning from the end, whose title flag it
         * carries and whose parentPath equals its own.
         */
        private void removeFromDownloadGroup(List<DownloadGroupBean> groups, BaseDataBean d) {
            if (groups != null) {
                Log.e("global", "deleteFromDownloadEachList:" + d.fullPath);
                for (int i = groups.size() - 1; i >= 0; i--) {
                    DownloadGroupBean g = groups.get(i);
                    if (d.isFlag(g.groupTitleFlag) && g.parentPath.equals(d.parentPath)) {
                        g.removeChild(d);
                        // remove group if empty
                        if (g.getChildCount() == 0) {
                            groups.remove(g);
                        }
                        break;
                    }
                }
            }
        }

        /**
         * The files are expected to be the new copies. Each non-directory file becomes a new bean
         * appended to the end of sourceData, which leaves the newest-first order of the scan
         * behind. It is also added to whichever built groups it fits and queued as a MediaStore
         * insert.
         */
        private void copyFiles() {
            Logger2.debug(TAG, "enter copy task");
            // add system
            Uri external = MediaStore.Files.getContentUri("external");
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(external);
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            for (File file : files) {
                if (isCancelled()) {
                    return;
                }
                if (file.isDirectory()) {
                    continue;
                }
                BaseDataBean d = new BaseDataBean(file);
                sourceData.add(d);
                // Placement rules in this method: image, video and music groups match on
                // parentPath, document and download groups on isContain, zip and apk groups on
                // time block, recent groups on isGroupOf and big-file groups on sizeRegion. New
                // video, music, zip and apk groups go to the front; the others are appended.
                if (d.isFlag(BaseDataBean.FLAG_IMAGE)) {
                    if (imageGroups != null) {
                        boolean added = false;
                        for (ImageGroupBean g : imageGroups) {
                            if (g.parentPath.equals(d.parentPath)) {
                                added = true;
                                g.addChild(d);
                                break;
                            }
                        }
                        if (!added) {
                            ImageGroupBean g = new ImageGroupBean(d);
                            imageGroups.add(g);
                        }
                    }
                } else if (d.isFlag(BaseDataBean.FLAG_VIDEO)) {
                    if (videoGroups != null) {
                        boolean added = false;
                        for (VideoGroupBean g : videoGroups) {
                            if (d.parentPath.equals(g.parentPath)) {
                                added = true;
                                g.addChild(d);
                                break;
                            }
                        }
                        if (!added) {
                            VideoGroupBean g = new VideoGroupBean(d);
                            videoGroups.add(0, g);
                        }
                    }
                } else if (d.isFlag(BaseDataBean.FLAG_AUDIO)) {
                    if (musicGroups != null) {
                        boolean added = false;
                        for (MusicGroupBean g : musicGroups) {
                            if (d.parentPath.equals(g.parentPath)) {
                                added = true;
                                g.addChild(d);
                                break;
                            }
                        }
                        if (!added) {
                            MusicGroupBean g = new MusicGroupBean(d);
                            musicGroups.add(0, g);
                        }
                    }
                } else if (d.isFlag(BaseDataBean.FLAG_DOCUMENT)) {
                    if (documentGroups != null) {
                        boolean added = false;
                        for (DocumentGroupBean g : documentGroups) {
                            if (g.isContain(d)) {
                                added = true;
                                g.addChild(d);
                                break;
                            }
                        }
                        if (!added) {
                            DocumentGroupBean g = new DocumentGroupBean(d);
                            documentGroups.add(g);
                        }
                    }
                } else if (d.isFlag(BaseDataBean.FLAG_ZIPMODEL)) {
                    if (zipGroups != null) {
                        boolean added = false;
                        for (ZipGroupBean g : zipGroups) {
                            if (g.groupTime == DateUtils.floorToTimeBlock(d.lastModify)) {
                                added = true;
                                g.addChild(d);
                                break;
                            }
                        }
                        if (!added) {
                            ZipGroupBean g = new ZipGroupBean(d);
                            zipGroups.add(0, g);
                        }
                    }
                } else if (d.isFlag(BaseDataBean.FLAG_APK)) {
                    if (apkGroups != null) {
                        boolean added = false;
                        for (ApkGroupBean g : apkGroups) {
                            if (g.groupTime == DateUtils.floorToTimeBlock(d.lastModify)) {
                                added = true;
                                g.addChild(d);
                                break;
                            }
                        }
                        if (!added) {
                            ApkGroupBean g = new ApkGroupBean(d);
                            apkGroups.add(0, g);
                        }
                    }
                }
                // Checked outside the chain above, so a downloaded image, for example, lands in
                // both an image group and a download group.
                if (d.isFlag(BaseDataBean.FLAG_DOWNLOAD)) {
                    if (downloadGroups != null) {
                        boolean added = false;
                        for (DownloadGroupBean g : downloadGroups) {
                            if (g.isContain(d)) {
                                added = true;
                                g.addChild(d);
                                break;
                            }
                        }
                        if (!added) {
                            DownloadGroupBean g = new DownloadGroupBean(d);
                            downloadGroups.add(g);
                        }
                    }
                }
                if (recentGroups != null && d.latest) {
                    boolean added = false;
                    for (RecentGroupBean g : recentGroups) {
                        if (g.isGroupOf(d)) {
                            added = true;
                            g.addChild(d);
                            break;
                        }
                    }
                    if (!added) {
                        RecentGroupBean g = new RecentGroupBean(d);
                        recentGroups.add(g);
                    }
                }
                if (bigFileGroups != null && d.bigfile) {
                    boolean added = false;
                    for (BigFileBean b : bigFileGroups) {
                        if (b.sizeRegion == d.sizeRegion) {
                            added = true;
                            b.addChild(d);
                            break;
                        }
                    }
                    if (!added) {
                        bigFileGroups.add(new BigFileBean(d));
                    }
                }

                // The reused builder is given every column again on each pass, so values left over
                // from the previous file are always overwritten before build().
                builder
                        .withValue(MediaStore.Files.FileColumns.DATA, d.fullPath)
                        .withValue(MediaStore.Files.FileColumns.SIZE, d.size)
                        .withValue(MediaStore.Files.FileColumns.TITLE, d.fileName)
                        .withValue(MediaStore.Files.FileColumns.PARENT, d.parentPath)
                        .withValue(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaTypeOf(d))
                        .withValue(MediaStore.Files.FileColumns.MIME_TYPE, d.mimeType)
                        .withYieldAllowed(true);
                operations.add(builder.build());
            }
            try {
                cr.applyBatch(external.getAuthority(), operations);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        /**
         * Checks video, then audio, then image; the first flag found decides. Any other bean gets
         * 0, which is MediaStore's MEDIA_TYPE_NONE.
         */
        private int mediaTypeOf(BaseDataBean file) {
            int mediaType = 0;
            if (file.isFlag(BaseDataBean.FLAG_VIDEO)) {
                mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            } else if (file.isFlag(BaseDataBean.FLAG_AUDIO)) {
                mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
            } else if (file.isFlag(BaseDataBean.FLAG_IMAGE)) {
                mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            }
            return mediaType;
        }

        /**
         * files are the source paths and destDir is where they now live. For each bean passing the
         * filter, the pending sources are compared from the end. An exact path match is a single
         * moved file; a prefix match is a bean under a moved directory. Either way the destination
         * must already exist as a regular file before the bean is updated.
         */
        private void moveFiles() {
            Log.e(TAG, "enter move task" + files.get(0).getPath() + ";;;dest:" + destDir);
            Uri external = MediaStore.Files.getContentUri("external");
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(external);
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            List<File> mMoveCollection = new ArrayList<>(files);
            for (BaseDataBean d : sourceData) {
                if (isCancelled()) {
                    return;
                }
                if (type != 0 && !d.isFlag(type)) {
                    continue;
                }
                for (int i = mMoveCollection.size() - 1; i >= 0; i--) {
                    if (isCancelled()) {
                        return;
                    }
                    File file = mMoveCollection.get(i);
                    if (d.fullPath.startsWith(file.getAbsolutePath())) {
                        if (d.fullPath.equals(file.getAbsolutePath())) {
                            // file move
                            File dest = new File(destDir + File.separator + d.fileName);
                            // If the destination is missing or is a directory, the bean is left
                            // unchanged and the next pending source is tried.
                            if (!dest.exists() || dest.isDirectory()) {
                                continue;
                            }
                            // update list
                            String oldParent = d.parentPath;
                            d.fullPath = dest.getAbsolutePath();
                            d.parentPath = destDir;
                            // Only exact file matches leave the pending list. Directory sources
                            // remain, so further beans under them can still match.
                            mMoveCollection.remove(file);
                            // Groups change only when the parent really differs; moving a file
                            // into its own directory leaves them as they are.
                            if (!oldParent.equals(d.parentPath)) {
                                // move to the group of the new parent
                                if (d.isFlag(BaseDataBean.FLAG_IMAGE)) {
                                    moveInGroup(imageGroups, oldParent, d, BaseDataBean.FLAG_IMAGE);
                                } else if (d.isFlag(BaseDataBean.FLAG_AUDIO)) {
                                    moveInGroup(musicGroups, oldParent, d, BaseDataBean.FLAG_AUDIO);
                                } else if (d.isFlag(BaseDataBean.FLAG_VIDEO)) {
                                    moveInGroup(videoGroups, oldParent, d, BaseDataBean.FLAG_VIDEO);
                                }
                                // update download groups
                                if (d.isFlag(BaseDataBean.FLAG_DOWNLOAD) && downloadGroups != null) {
                                    for (DownloadGroupBean g : downloadGroups) {
                                        if (!g.parentPath.equals(d.parentPath) &&
                                                d.isFlag(g.groupTitleFlag) &&
                                                !d.parentPath.startsWith(BaseDataBean.downloadPath) && !d.parentPath.startsWith(BaseDataBean.downloadPath2)) {
                                            g.removeChild(d);
                                            if (g.getChildCount() <= 0) {
                                                downloadGroups.remove(g);
                                            }
                                            break;
                                        } else if ((d.parentPath.startsWith(BaseDataBean.downloadPath) || d.parentPath.startsWith(BaseDataBean.downloadPath2)) && d.isFlag(g.groupTitleFlag)) {
                                            g.removeChild(d);
                                            break;
                                        }
                                    }
                                }
                                if ((d.parentPath.startsWith(BaseDataBean.downloadPath) || d.parentPath.startsWith(BaseDataBean.downloadPath2)) && downloadGroups != null) {
                                    for (DownloadGroupBean g : downloadGroups) {
                                        if (d.isFlag(g.groupTitleFlag)) {
                                            g.addChild(d);
                                            break;
                                        }
                                    }
                                }
                            }
                            // recent list
                            if (recentGroups != null && d.latest) {
                                boolean removed = false;
                                for (RecentGroupBean g : recentGroups) {
                                    if ((g.isGroupOfByTime(d)) && (g.parentPath.equals(oldParent))) {
                                        if (g.parentPath.equals(d.parentPath)) {
                                            continue;
                                        }
                                        g.removeChild(d);
                                        removed = true;
                                        if (g.getChildCount() <= 0) {
                                            recentGroups.remove(g);
                                            removed = true;
                                        }
                                        break;
                                    }
                                }
                                if (removed) {
                                    boolean added = false;
                                    for (RecentGroupBean g : recentGroups) {
                                        if (g.isGroupOf(d)) {
                                            added = true;
                                            g.addChild(d);
                                            break;
                                        }
                                    }
                                    if (!added) {
                                        RecentGroupBean g = new RecentGroupBean(d);
                                        recentGroups.add(g);
                                    }
                                }
                            }
                            // update location, apply new directory
                            builder
                                    .withSelection(MediaStore.Files.FileColumns.DATA + "=?", new String[]{file.getPath()})
                                    .withValue(MediaStore.Files.FileColumns.DATA, d.fullPath)
                                    .withValue(MediaStore.Files.FileColumns.PARENT, d.parentPath)
                                    .withYieldAllowed(true);
                            operations.add(builder.build());
                        } else {
                            // file inside a moved directory
                            String path = d.fullPath.replace(file.getParent(), destDir);
                            File dest = new File(path);
                            if (!dest.exists() || dest.isDirectory()) {
                                continue;
                            }
                            // update list
                            String oldPath = d.fullPath;
                            d.fullPath = path;
                            String oldParent = d.parentPath;
                            d.parentPath = dest.getParent();
                            // update location
                            if (d.isFlag(BaseDataBean.FLAG_IMAGE)) {
                                // The bean stays in its old group; refreshGroupPaths only relabels
                                // each group from its first child.
                                refreshGroupPaths(imageGroups);
                            } else if (d.isFlag(BaseDataBean.FLAG_AUDIO)) {
                                refreshGroupPaths(musicGroups);
                            } else if (d.isFlag(BaseDataBean.FLAG_VIDEO)) {
                                refreshGroupPaths(videoGroups);
                            }
                            // recent list
                            if (recentGroups != null && d.latest) {
                                boolean removed = false;
                                for (RecentGroupBean g : recentGroups) {
                                    if ((g.isGroupOfByTime(d)) && (g.parentPath.equals(oldParent))) {
                                        if (g.parentPath.equals(d.parentPath)) {
                                            continue;
                                        }
                                        g.removeChild(d);
                                        removed = true;
                                        if (g.getChildCount() <= 0) {
                                            recentGroups.remove(g);
                                            removed = true;
                                        }
                                        break;
                                    }
                                }
                                if (removed) {
                                    boolean added = false;
                                    for (RecentGroupBean g : recentGroups) {
                                        if (g.isGroupOf(d)) {
                                            added = true;
                                            g.addChild(d);
                                            break;
                                        }
                                    }
                                    if (!added) {
                                        RecentGroupBean g = new RecentGroupBean(d);
                                        recentGroups.add(g);
                                    }
                                }
                            }
                            // Files inside a moved directory are selected by their own old DATA
                            // path.
                            builder
                                    .withSelection(MediaStore.Files.FileColumns.DATA + "=?", new String[]{oldPath})
                                    .withValue(MediaStore.Files.FileColumns.DATA, d.fullPath)
                                    .withValue(MediaStore.Files.FileColumns.PARENT, d.parentPath)
                                    .withYieldAllowed(true);
                            operations.add(builder.build());
                        }
                        // one matching source per bean
                        break;
                    }
                }
                // All exact file matches are done; directory sources never leave the pending list,
                // so any move that includes a directory walks the whole of sourceData.
                if (mMoveCollection.size() == 0) {
                    break;
                }
            }
            try {
                cr.applyBatch(external.getAuthority(), operations);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Removes the bean from the group for oldParent, dropping that group if empty, then adds
         * it to the group for its new parentPath. If no such group exists, one of the given type
         * is appended. Each removal or addition is followed by a break, so neither loop continues
         * over a changed list.
         */
        private <T extends BaseGroupBean> void moveInGroup(List<T> groups, String oldParent, BaseDataBean d, int type) {
            if (groups != null) {
                for (T g : groups) {
                    if (g.parentPath.equals(oldParent)) {
                        g.removeChild(d);
                        if (g.getChildCount() <= 0) {
                            groups.remove(g);
                        }
                        break;
                    }
                }
                boolean added = false;
                for (BaseGroupBean g : groups) {
                    if (d.parentPath.equals(g.parentPath)) {
                        added = true;
                        g.addChild(d);
                        break;
                    }
                }
                if (!added) {
                    BaseGroupBean b = null;
                    switch (type) {
                        case BaseDataBean.FLAG_IMAGE:
                            b = new ImageGroupBean(d);
                            break;
                        case BaseDataBean.FLAG_AUDIO:
                            b = new MusicGroupBean(d);
                            break;
                        case BaseDataBean.FLAG_VIDEO:
                            b = new VideoGroupBean(d);
                            break;
                    }
                    if (b != null) {
                        groups.add((T) b);
                    }
                }
            }
        }

        /**
         * Sets every group's parentPath to that of its first child, so every group must hold at
         * least one child when this runs.
         */
        private <T extends BaseGroupBean> void refreshGroupPaths(List<T> groups) {
            if (groups != null) {
                for (T group : groups) {
                    group.parentPath = group.getChild(0).parentPath;
                }
            }
        }

        /**
         * For a file, the first bean whose path equals targetPath gets the new name and path, and
         * its parentPath stays as it was. For a directory, every bean beneath it has its path and
         * parent rewritten; for example /s/old to /s/new turns /s/old/a.jpg into /s/new/a.jpg.
         * Only recent groups are regrouped here.
         */
        private void renameFile() {
            Logger2.debug(TAG, "enter rename task");
            Uri external = MediaStore.Files.getContentUri("external");
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(external);
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            if (!targetFile.isDirectory()) {
                for (BaseDataBean l : sourceData) {
                    if (targetPath.equals(l.fullPath)) {
                        l.fileName = targetFile.getName();
                        l.fullPath = targetFile.getAbsolutePath();
                        builder
                                .withSelection(MediaStore.Files.FileColumns.DATA + "=?", new String[]{targetPath})
                                .withValue(MediaStore.Files.FileColumns.DATA, l.fullPath)
                                .withValue(MediaStore.Files.FileColumns.TITLE, l.fileName)
                                .withYieldAllowed(true);
                        operations.add(builder.build());
                        break;
                    }
                }
            } else {
                for (BaseDataBean l : sourceData) {
                    if (isCancelled()) {
                        return;
                    }
                    // Appending the separator keeps a sibling such as /s/old2 from matching a
                    // rename of /s/old.
                    if (l.fullPath.startsWith(targetPath + File.separator)) {
                        String oldPath = l.fullPath;
                        l.fullPath = l.fullPath.replace(targetPath, targetFile.getAbsolutePath());
                        String oldParent = l.parentPath;
                        l.parentPath = l.parentPath.replace(targetPath, targetFile.getAbsolutePath());
                        builder
                                .withSelection(MediaStore.Files.FileColumns.DATA + "=?", new String[]{oldPath})
                                .withValue(MediaStore.Files.FileColumns.DATA, l.fullPath)
                                .withValue(MediaStore.Files.FileColumns.PARENT, l.parentPath)
                                .withYieldAllowed(true);
                        operations.add(builder.build());
                        // Without built recent groups there is nothing to regroup, but the
                        // MediaStore update has already been queued.
                        if (recentGroups == null) {
                            continue;
                        }
                        if (l.latest) {
                            boolean removed = false;
                            for (RecentGroupBean g : recentGroups) {
                                if ((g.isGroupOfByTime(l)) && (g.parentPath.equals(oldParent))) {
                                    if (g.parentPath.equals(l.parentPath)) {
                                        continue;
                                    }
                                    g.removeChild(l);
                                    if (g.getChildCount() <= 0) {
                                        recentGroups.remove(g);
                                        removed = true;
                                    }
                                    removed = true;
                                    break;
                                }
                            }
                            if (removed) {

                                boolean added = false;
                                for (RecentGroupBean g : recentGroups) {
                                    if (g.isGroupOf(l)) {
                                        added = true;
                                        g.addChild(l);
                                        break;
                                    }
                                }
                                if (!added) {
                                    RecentGroupBean g = new RecentGroupBean(l);
                                    recentGroups.add(g);
                                }
                            }
                        }
                    }
                }
            }
            try {
                cr.applyBatch(external.getAuthority(), operations);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs on the main thread from onPostExecute. Each listener first gets the call for this
         * kind of operation, then gets onDataChanged, and the media scan starts after all
         * listeners have been notified.
         */
        protected void finishOperation(Void aVoid) {
            for (GlobalData listener : listeners) {
                if (isRename) {
                    listener.onFileRenamed(targetFile);
                } else {
                    switch (opType) {
                        case TYPE_DELETE:
                            listener.onFilesDeleted(files);
                            break;
                        case TYPE_COPY:
                            listener.onFilesCopied(files);
                            break;
                        case TYPE_MOVE:
                            listener.onFilesMoved(files);
                            break;
                    }
                }
                listener.onDataChanged();
            }
            scanMedia();
        }

        /**
         * A cancelled task does not run onPostExecute, so neither listeners nor the media scan are
         * triggered.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * On API 19 and above, the paths from MediaPathUtil are scanned through
         * MediaScannerConnection with no MIME types and no callback. On older releases,
         * ACTION_MEDIA_MOUNTED is broadcast for the external storage root to the media provider's
         * scanner receiver.
         */
        private void scanMedia() {
            if (Build.VERSION.SDK_INT >= 19) {
                Set<String> paths = MediaPathUtil.getMediaPaths(TheApplication.getContext());
                String[] temp = new String[paths.size()];
                paths.toArray(temp);
                MediaScannerConnection.scanFile(TheApplication.getContext(), temp, null, null);
            } else {
                Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
                intent.setClassName("com.android.providers.media", "com.android.providers.media.MediaScannerReceiver");
                intent.setData(Uri.fromFile(Environment.getExternalStorageDirectory()));
                TheApplication.getContext().sendBroadcast(intent);
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finishOperation(aVoid);
        }
    }

    /**
     * A null list is only logged, and no task or listener callback follows. fileType 0 considers
     * every bean.
     */
    public void deleteFiles(List<File> files, int fileType) {
        if (files != null) {
            new FileOperationTask(files, null, TYPE_DELETE, fileType).executeOnExecutor(executor);
        } else {
            Logger2.debug(TAG, "删除操纵:传入文件不能为null.");
        }
    }

    /**
     * dest must be the directory the files have already been moved into, because beans are updated
     * only when their destination exists there.
     */
    public void moveFiles(List<File> files, String dest, int fileType) {
        Log.e("global", "GlobalFileManager moveFile 调用");
        new FileOperationTask(files, dest, TYPE_MOVE, fileType).executeOnExecutor(executor);
    }

    /**
     * files should be the new copies, since each one becomes a new bean under its own path.
     */
    public void copyFiles(List<File> files, int fileType) {
        new FileOperationTask(files, null, TYPE_COPY, fileType).executeOnExecutor(executor);
    }

    /**
     * path is the old absolute path and file is the already renamed file or directory.
     */
    public void renameFile(String path, File file) {
        new FileOperationTask(path, file).executeOnExecutor(executor);
    }

    /**
     * Ignores a listener that is already registered, so each one is notified once per event.
     */
    public void addListener(GlobalData listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(GlobalData listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onPreExecute2() {
        Log.e("global", "开始系统数据库数据扫描");
    }

    @Override
    public void onProgressUpdate2() {

    }

    /**
     * Called once for each loader that completes. It appends the batch and counts it. When it is
     * the last outstanding report, it sorts all results newest first. The first completion
     * installs them at once; later ones wait for MainActivity to be current.
     */
    @Override
    public void onResult(List<BaseDataBean> list) {
        Log.e("global", "完成系统数据库数据扫描" + list.size());

        completedCount += 1;

        if (list.size() > 0) {
            scannedData.addAll(list);
        }
        if (!isScanning()) {
            // Orders beans by lastModify, newest first. The ternary avoids the overflow that
            // subtracting two longs into an int could cause; for example, 100 versus 200 returns
            // 1, which puts the 200 bean first.
            Collections.sort(scannedData, new Comparator<BaseDataBean>() {
                @Override
                public int compare(BaseDataBean o1, BaseDataBean o2) {
                    return compareByLastModify(o1, o2);
                }

                public int compareByLastModify(BaseDataBean o1, BaseDataBean o2) {
                    long t1 = o1.lastModify;
                    long t2 = o2.lastModify;
                    if (t1 == t2) {
                        return 0;
                    }
                    return t2 > t1 ? 1 : -1;
                }
            });
            if (!loaded) {
                // addAll copies references into sourceData's own list, so the next startScan
                // clearing scannedData leaves sourceData intact.
                sourceData.clear();
                sourceData.addAll(scannedData);
                loaded = true;
                for (GlobalData l : listeners) {
                    l.onFirstScanDone();
                }
            } else {
                // Swaps immediately only when MainActivity is current; otherwise the result waits
                // for applyPendingUpdate.
                if (TheApplication.currentActivity != null && TheApplication.currentActivity.get() != null &&
                        TheApplication.currentActivity.get() instanceof MainActivity) {
                    refreshSourceData();
                } else {
                    needsRefresh = true;
                }
            }
            Log.e("global", sourceData.size() + "总耗时 : " + (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * needsRefresh is cleared here and by startScan, so a pending scan result is applied only
     * once.
     */
    public void applyPendingUpdate() {
        if (needsRefresh) {
            needsRefresh = false;
            refreshSourceData();
        }
    }

    /**
     * Cancels every tracked group task with interruption, so none keeps building from the data
     * about to be replaced. After 100 the posted runnable swaps in scannedData, drops the cached
     * groups and calls onDataChanged on each listener.
     */
    private void refreshSourceData() {
        for (LoadGroupTask t : runningTasks) {
            t.cancel(true);
        }
        runningTasks.clear();
        TheApplication.postDelayed(new Runnable() {
            @Override
            public void run() {
                sourceData.clear();
                sourceData.addAll(scannedData);
                clearGroups();
                Log.e("global", "updateSourceData delayed");
                for (int i = 0; i < listeners.size(); i++) {
                    if (listeners != null) {
                        GlobalData l = listeners.get(i);
                        if (l != null) {
                            l.onDataChanged();
                        }
                    }
                }
            }
        }, 100L);
    }

    /**
     * Nulling each cache forces the next loadGroupAsync for that category to rebuild from the new
     * sourceData.
     */
    private void clearGroups() {
        imageGroups = null;
        videoGroups = null;
        musicGroups = null;
        documentGroups = null;
        zipGroups = null;
        downloadGroups = null;
        recentGroups = null;
        apkGroups = null;
        bigFileGroups = null;
    }

    /**
     * Counts a cancelled loader as completed so that isScanning can become false. The sorting and
     * the replacement of sourceData in onResult do not run from here.
     */
    @Override
    public void onCancelled2() {
        Log.e("global", "取消系统数据库数据扫描");
        completedCount += 1;
    }

    @Override
    public void onQueryStarted() {
        scheduleScanStep();
    }

}
