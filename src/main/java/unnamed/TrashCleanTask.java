/*
 * Deletes the checked junk of the last scan on a background thread and then reports the result on
 * the main thread. start() runs once and launches clean(), which copies the six lists held by
 * CleanManager and walks them in a fixed order. For each entry, delete() picks what to remove, and
 * deletePath() records parent folders for one media rescan at the end. The per-list byte totals
 * are collected in deleted[] and the cleaned entries in cleaned. A final main-thread runnable
 * subtracts those totals from the size events, removes the cleaned entries from the manager, sets
 * finished and calls the listener.
 */
package unnamed;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.my.file.free.TheApplication;
import com.my.file.free.function.scanframe.bean.common.itemcommon.CommonItem;
import com.my.file.free.function.scanframe.bean.common.subitemcommon.CommonSubItem;
import com.my.file.free.function.scanframe.clean.event.CleanCheckedFileSizeEvent;
import com.my.file.free.function.scanframe.clean.event.CleanScanFileSizeEvent;
import com.my.file.free.util.file.FileNameUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Deletes the checked junk of the last scan on a thread of its own: an entry's paths when it is
 * checked, else its checked sub-items; the system cache entry through PackageCacheCleaner. Then,
 * on the main thread, the deleted bytes leave the size events and the cleaned entries leave the
 * lists.
 */
public class TrashCleanTask extends AbstractCleanTask {
    /**
     * Receives the scan lifecycle calls; every call to it is posted to the main thread.
     */
    private final CleanTaskCallbacks.Listener listener;
    private final Context appContext;
    /**
     * Guarded by the synchronized start(), so only one cleaning thread is ever launched per task.
     */
    private boolean started;

    public TrashCleanTask(CleanTaskCallbacks.Listener listener) {
        this.listener = listener;
        this.appContext = TheApplication.getAppContext();
    }

    @Override
    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        // The delete-start notice and onScanStart come before the thread starts, so listeners see
        // the start before any progress.
        CleanEventManager.getInstance().onDeleteStart();
        listener.onScanStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                clean();
            }
        }, "junk-clean").start();
    }

    /**
     * Only raises the flag; the cleaning loop polls it between entries and sleeps while it is set,
     * so an entry already being deleted still finishes.
     */
    @Override
    public void pause() {
        suspended = true;
        CleanEventManager.getInstance().onDeleteSuspend();
    }

    /**
     * Like pause, this is only read between entries; the loop stops at the next entry and the
     * finish runnable then reports onScanCancelled.
     */
    @Override
    public void cancel() {
        cancelled = true;
    }

    private void clean() {
        final CleanManager manager = CleanManager.getInstance(appContext);
        // One list per kind, in the order of the size events.
        final List<List<CommonItem>> lists = new ArrayList<>();
        // Each list is copied, so the walk below works on a snapshot even if the manager's lists
        // change while the thread runs.
        lists.add(new ArrayList<CommonItem>(manager.getCacheItems()));
        lists.add(new ArrayList<CommonItem>(manager.getResidueItems()));
        lists.add(new ArrayList<CommonItem>(manager.getAppItems()));
        lists.add(new ArrayList<CommonItem>(manager.getSystemItems()));
        lists.add(new ArrayList<CommonItem>(manager.getFileItems()));
        lists.add(new ArrayList<CommonItem>(manager.getAdItems()));
        // The index here must match the index in lists: cache, residue, app, system, file and ad
        // items map to these six events in this order, and deleted[i] and cleaned.get(i) use the
        // same index.
        final CleanScanFileSizeEvent[] kinds = {CleanScanFileSizeEvent.CacheSize, CleanScanFileSizeEvent.ResidueFileSize,
                CleanScanFileSizeEvent.TempFileSize, CleanScanFileSizeEvent.APKFileSize,
                CleanScanFileSizeEvent.BigFileSize, CleanScanFileSizeEvent.AdSize};
        // The count of entries across all six lists; it is the divisor for progress. It is never
        // zero when postProgress runs, because progress is posted only per entry.
        int total = 0;
        for (List<CommonItem> list : lists) {
            total += list.size();
        }
        final long[] deleted = new long[kinds.length];
        final List<List<CommonItem>> cleaned = new ArrayList<>();
        List<String> folders = new ArrayList<>();
        // The running entry count across all lists. It counts entries that were skipped as well as
        // deleted ones, so progress reaches total even when little is checked.
        int done = 0;
        for (int i = 0; i < lists.size(); i++) {
            List<CommonItem> processed = new ArrayList<>();
            cleaned.add(processed);
            for (CommonItem item : lists.get(i)) {
                // Polls every 50 ms while paused; a cancel also ends the wait, so a paused task
                // can still be cancelled.
                while (suspended && !cancelled) {
                    sleep();
                }
                // This leaves only the current list. Each later list then hits this check at its
                // first entry, so nothing more is deleted, but the finish runnable still runs.
                if (cancelled) {
                    break;
                }
                long size = CleanDataSource.getCheckedSize(item);
                // An entry is cleaned when some checked bytes are counted or it is checked itself;
                // a checked entry with 0 bytes is still deleted and added, with 0 added to the
                // total.
                if (size > 0 || item.isChecked()) {
                    delete(item, folders);
                    deleted[i] += size;
                    processed.add(item);
                }
                // Posted after every entry. For example, with 40 entries in all, the tenth posts
                // count 10 and progress 0.25.
                postProgress(++done, total);
            }
        }
        // One scan for all touched folders, run after deletion so media indexes drop the removed
        // files; the same folder may be listed more than once.
        if (!folders.isEmpty()) {
            MediaScannerConnection.scanFile(appContext, folders.toArray(new String[0]), null, null);
        }
        // Sizes and lists are updated on the main thread, where listeners and the size events are
        // read.
        TheApplication.postToMainThread(new Runnable() {
            @Override
            public void run() {
                long all = 0;
                for (int i = 0; i < kinds.length; i++) {
                    all += deleted[i];
                    // Clamped at zero: with a stored size of 100 and 150 deleted, the size becomes
                    // 0 rather than -50.
                    kinds[i].setSize(Math.max(0, kinds[i].getSize() - deleted[i]));
                    // Takes the checked-size event with the same ordinal as the scan-size kind, so
                    // the two enums must declare their kinds in the same order.
                    CleanCheckedFileSizeEvent checked = CleanCheckedFileSizeEvent.values()[kinds[i].ordinal()];
                    checked.setSize(Math.max(0, checked.getSize() - deleted[i]));
                }
                // The sum over all six kinds of bytes counted as deleted in this run, not a
                // measured size on disk.
                manager.setLastSize(all);
                // cleaned holds exactly the entries that were deleted, so entries that were
                // skipped or not reached after a cancel stay in the manager.
                manager.removeCacheItems(cleaned.get(0));
                manager.removeResidueItems(cleaned.get(1));
                manager.removeAppItems(cleaned.get(2));
                manager.removeSystemItems(cleaned.get(3));
                manager.removeFileItems(cleaned.get(4));
                manager.removeAdItems(cleaned.get(5));
                // Set before the listener calls, so code reacting to onScanFinish or
                // onScanCancelled already sees the task as finished.
                finished = true;
                CleanEventManager.getInstance().onDeleteFinish();
                if (cancelled) {
                    listener.onScanCancelled();
                } else {
                    listener.onScanFinish();
                }
            }
        });
    }

    private void delete(CommonItem item, List<String> folders) {
        ArrayList subItems = item.getSubItems();
        // The system cache entry is handled by PackageCacheCleaner as a whole; its paths and
        // sub-items are never deleted one by one.
        if (item.isCacheGroup()) {
            PackageCacheCleaner.clearCaches(appContext);
            return;
        }
        // With no sub-items, the entry's own paths are deleted. Otherwise only checked sub-items
        // are deleted and the entry's own paths are left alone.
        if (subItems.isEmpty()) {
            for (String path : item.getPaths()) {
                deletePath(path, folders);
            }
            return;
        }
        for (Object subItem : subItems) {
            CommonSubItem bean = (CommonSubItem) subItem;
            // A CacheItem sub-item can hold several paths; any other sub-item has one path.
            if (bean instanceof CacheItem && bean.isChecked()) {
                for (String path : ((CacheItem) bean).getPaths()) {
                    deletePath(path, folders);
                }
            } else if (bean.isChecked()) {
                deletePath(bean.getPath(), folders);
            }
        }
    }

    private void deletePath(String path, List<String> folders) {
        // The parent is recorded before deletion so the folder gets rescanned; a path with no
        // parent is deleted without a rescan.
        File parent = new File(path).getParentFile();
        if (parent != null) {
            folders.add(parent.getAbsolutePath());
        }
        FileNameUtils.deleteFile(path);
    }

    private void postProgress(final int done, final int total) {
        TheApplication.postToMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onCountChanged(done);
                listener.onProgress((float) done / total);
            }
        });
    }

    /**
     * Keeps the interrupt flag set instead of swallowing it; the pause loop itself only stops on
     * resume or cancel.
     */
    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
