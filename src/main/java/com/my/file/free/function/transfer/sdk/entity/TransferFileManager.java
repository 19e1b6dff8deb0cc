/*
 * Keeps the files picked for transfer in one insertion-ordered map keyed by path, guarded by a
 * private lock, so callers on any thread can add, look up, remove and snapshot entries. Adding an
 * entry first checks the file on disk. A plain file gets its length and modification time at once.
 * A folder, or a batch entry (fileType 17, handled as BatchTransferFile), has its size summed
 * later on one background thread, in submission order. Other helpers count or order snapshot lists
 * by fileType and test modification times against a range fixed when the singleton is built.
 */
package com.my.file.free.function.transfer.sdk.entity;

import android.text.TextUtils;
import android.util.SparseArray;

import com.my.file.free.function.transfer.AppEntry;
import com.my.file.free.function.transfer.CalendarUtils;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.FileUtils;

/**
 * 传输文件管理类
 * 添加文件夹时计算大小可能耗时，因此丢到后台线程去计算
 */
public class TransferFileManager {
    /**
     * Start and end of the range in epoch milliseconds, as set by CalendarUtils; initTimeRange
     * runs only from the constructor, so the singleton keeps the range in effect when it was
     * built.
     */
    private Long[] timeRange = new Long[2];

    private long lastTime = 0;
    private static TransferFileManager instance;

    //单线程串行计算文件大小
    private ExecutorService executorService = null;
    /**
     * Created together with executorService on the first folder or batch size request; wraps that
     * single thread so size tasks run one after another in the order they were queued.
     */
    private Executor serialExecutor = null;

    /**
     * Guards every access to filesByPath, and is also held while a batch entry's size is
     * recomputed, so that work does not overlap map changes.
     */
    private final Object lock = new Object();
    /**
     * Insertion order is kept, so getFileList and the counting and sorting helpers see entries in
     * the order first added; putting an existing key again keeps its old position.
     */
    private Map<String, TransferFile> filesByPath = new LinkedHashMap<>();
    public Map<String, TransferFile> pendingFiles = new LinkedHashMap<>();
    public Map<String, TransferFile> completedFiles = new LinkedHashMap<>();
    public SparseArray<Object> tags = new SparseArray<>();

    private TransferFileManager() {
        initTimeRange();
    }

    /**
     * Moves a calendar at the current time to the start of its range and then to the end, storing
     * each instant in milliseconds.
     */
    private void initTimeRange() {
        Calendar calendar = Calendar.getInstance();
        CalendarUtils.toRangeStart(calendar);

        timeRange[0] = calendar.getTime().getTime();

        CalendarUtils.toRangeEnd(calendar);

        timeRange[1] = calendar.getTime().getTime();
    }


    /**
     * The null check and the creation both run under the class lock, so concurrent first calls
     * share one instance.
     */
    public static TransferFileManager getInstance() {
        synchronized (TransferFileManager.class) {
            if (instance == null) {
                instance = new TransferFileManager();
            }
        }
        return instance;
    }

    public TransferFile getFile(String filePath) {
        synchronized (lock) {
            return filesByPath.get(filePath);
        }
    }

    /**
     * Stores the entry under filePath, replacing any earlier entry with that key, and ignores null
     * entries. A non-batch entry needs a non-empty key and an existing file at dataBean.path, or
     * nothing is stored. The existence check uses the entry's own path, not the key.
     */
    public void putFile(String filePath, TransferFile dataBean) {
        boolean contains = false; //是否需要更新修改时间
        File file;
        if (dataBean == null) return;
        // Batch entries skip the disk checks; their total is filled in later by the background
        // task, so it can still be stale right after this returns.
        if (dataBean.fileType == 17) { //批量文件
            BatchTransferFile batchTransferFile = (BatchTransferFile) dataBean;
            if (batchTransferFile != null) {
                computeBatchSize(batchTransferFile);
            }
        } else {
            if (TextUtils.isEmpty(filePath)) {
                return;
            }

            file = new File(dataBean.path);
            if (!file.exists()) return;

            if (file.isDirectory()) {
                //移除该文件夹下已单独添加的文件
                List<String> paths = new ArrayList<>();
                synchronized (lock) {
                    for (TransferFile transferFile : filesByPath.values()) {
                        // Any stored entry at or inside the folder's absolute path is
                        // dropped, so the folder entry alone stands for its contents.
                        if (transferFile.path.equals(file.getAbsolutePath())
                                || transferFile.path.startsWith(file.getAbsolutePath() + File.separator)) {
                            paths.add(transferFile.path);
                        }
                    }
                    // Paths are collected first and removed afterwards, because removing from the
                    // map while iterating its values view would throw. Example: adding folder /a/b
                    // drops stored /a/b and /a/b/c.txt but keeps /a/bc.txt.
                    for (String path : paths) {
                        filesByPath.remove(path);
                    }
                }
                contains = true;
                // The folder size is summed on the background thread, so dataBean.size keeps its
                // prior value until that task runs; the entry is stored below before then.
                computeFileSize(dataBean);
            } else {
                dataBean.size = file.length();
                contains = true;
            }
            if (contains) {
                // Both branches that reach here set contains, so every existing non-batch file
                // gets its modification time.
                dataBean.lastModify = file.lastModified();
            }
        }
        synchronized (lock) {
            filesByPath.put(filePath, dataBean);
        }
    }

    public TransferFile findFile(String path) {
        synchronized (lock) {
            return filesByPath.get(path);
        }
    }

    /**
     * Prunes entries whose files are gone. A batch entry itself is never removed: only its missing
     * sub-files are dropped from subFileLst, and its size is not recomputed here.
     */
    public void removeMissingFiles() {
        synchronized (lock) {
            Iterator<TransferFile> iterator = filesByPath.values().iterator();
            while (iterator.hasNext()) {
                TransferFile fileEntity = iterator.next();
                if (fileEntity.fileType == 17) {
                    Iterator<TransferFile> files = ((BatchTransferFile) fileEntity).subFileLst.iterator();
                    while (files.hasNext()) {
                        TransferFile entity = files.next();
                        File tmp = new File(entity.path);
                        if (!tmp.exists()) {
                            files.remove();
                        }
                    }
                } else {
                    File file = new File(fileEntity.path);
                    if (!file.exists()) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Returns the removed entry, or null when no entry had that key.
     */
    public TransferFile removeFile(String filePath) {
        synchronized (lock) {
            return filesByPath.remove(filePath);
        }
    }

    public int getFileCount() {
        synchronized (lock) {
            return filesByPath.size();
        }
    }

    public void clear() {
        synchronized (lock) {
            filesByPath.clear();
        }
    }

    public boolean containsFile(String path) {
        return findFile(path) != null;
    }

    //返回拷贝集合，防止影响遍历
    public ArrayList<TransferFile> getFileList() {
        // The copy is taken under the lock, so callers can iterate while other threads change the
        // map; the TransferFile objects themselves are shared, not copied.
        synchronized (lock) {
            return new ArrayList<>(filesByPath.values());
        }
    }

    //异步计算文件大小
    private void computeFileSize(final TransferFile file) {
        // Queues a recursive size computation with FileUtils.getTotalSize and writes the result
        // straight into file.size when it runs.
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
            serialExecutor = new SerialExecutor(executorService);
        }
        serialExecutor.execute(new Runnable() {
            @Override
            public void run() {
                file.size = FileUtils.getTotalSize(new File(file.path));
            }
        });
    }

    //异步计算批量文件大小
    private void computeBatchSize(final BatchTransferFile batchFile) {
        // When it runs, the task resets the total to zero and, under the lock, re-reads each
        // sub-file's length and modification time. Missing sub-files add nothing and keep their
        // old size. Example: sub-files of 10 and 5 bytes plus one missing give 15.
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
            serialExecutor = new SerialExecutor(executorService);
        }
        serialExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    batchFile.size = 0;
                    File file;
                    for (TransferFile subfile : batchFile.subFileLst) {
                        file = new File(subfile.path);
                        if (file.exists()) {
                            subfile.size = file.length();
                            subfile.lastModify = file.lastModified();
                            batchFile.size += subfile.size;
                        }
                    }
                }
            }
        });
    }

    //按提交顺序串行执行任务
    private class SerialExecutor implements Executor {
        /**
         * Wrapped tasks waiting to run; active is the one handed to the delegate, or null when
         * idle.
         */
        final Queue<Runnable> tasks = new ArrayDeque<>();
        final Executor delegate;
        Runnable active;

        SerialExecutor(Executor executor) {
            this.delegate = executor;
        }

        /**
         * Each task is wrapped so that the next queued task is handed on in its finally block,
         * even if it throws. A new task starts the chain only when nothing is active, so at most
         * one task is with the delegate at a time.
         */
        @Override
        public synchronized void execute(final Runnable r) {
            tasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        r.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            if (active == null) {
                scheduleNext();
            }
        }

        /**
         * Pops the next task and records it as active, or records null when the queue is empty, so
         * the next execute restarts the chain.
         */
        protected synchronized void scheduleNext() {
            if ((active = tasks.poll()) != null) {
                delegate.execute(active);
            }
        }
    }

    /**
     * 选中的文件分类数量
     */
    public void countFileTypes() {
        // Tallies a snapshot by fileType. Type 1 raises photoCount, and newPhotoCount too when its
        // modification time lies in the range; 2 raises fileCount and 3 raises mediaCount. A type
        // 4 entry with an app appends "package;isSystem#" to aboutCn.
        boolean newdata;
        StringBuilder aboutCn = new StringBuilder();
        List<TransferFile> selectedFiles = getFileList();
        int photoCount = 0, mediaCount = 0, fileCount = 0, newPhotoCount = 0;

        for (TransferFile file : selectedFiles) {
            if (file.fileType == 1) {
                photoCount++;
                newdata = isInTimeRange(file.lastModify);
                if (newdata) {
                    newPhotoCount++;
                }
            } else if (file.fileType == 2) {
                fileCount++;
            } else if (file.fileType == 3) {
                mediaCount++;
            } else if (file.fileType == 4) {
                AppEntry app = file.appEntry;
                if (app != null) {
                    app.getPackageName();
                    aboutCn.append(app.getPackageName()).append(";")
                            .append(app.isSystem()).append("#");
                }
            }
            String.valueOf(file.fileType);
        }

        if (!TextUtils.isEmpty(aboutCn.toString())) {
        }
    }

    /**
     * Returns a new list grouped by fileType in the order 17, 1, 4, 3, 2, then all others, keeping
     * input order within each group; the input is unchanged. Example: types [2, 17, 1, 2] give
     * [17, 1, 2, 2].
     */
    public static List<TransferFile> sortByType(List<TransferFile> data) {
        List<TransferFile> result = new ArrayList<>();
        List<TransferFile> batch = new ArrayList<>();
        List<TransferFile> types = new ArrayList<>();
        List<TransferFile> apps = new ArrayList<>();
        List<TransferFile> media = new ArrayList<>();
        List<TransferFile> docs = new ArrayList<>();
        List<TransferFile> others = new ArrayList<>();
        for (TransferFile dataBean : data) {
            if (dataBean.fileType == 17) {
                batch.add(dataBean);
            } else if (dataBean.fileType == 1) {
                types.add(dataBean);
            } else if (dataBean.fileType == 4) {
                apps.add(dataBean);
            } else if (dataBean.fileType == 3) {
                media.add(dataBean);
            } else if (dataBean.fileType == 2) {
                docs.add(dataBean);
            } else {
                others.add(dataBean);
            }
        }
        result.addAll(batch);
        result.addAll(types);
        result.addAll(apps);
        result.addAll(media);
        result.addAll(docs);
        result.addAll(others);
        return result;
    }

    /**
     * Both bounds are exclusive, so a time exactly equal to the range start or end does not count.
     */
    public boolean isInTimeRange(long time) {
        return timeRange[0] < time && timeRange[1] > time;
    }
}
