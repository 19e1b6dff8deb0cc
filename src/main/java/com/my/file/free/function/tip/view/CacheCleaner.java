/*
 * Reports the junk size to display and, once the clean manager reports the scan complete, deletes
 * checked junk in the background and subtracts what was deleted from the stored size totals.
 * getJunkSizeText triggers startScan, which checks every app-cache sub-item, copies six item lists
 * from CleanManager, empties the six results lists and launches DeleteTask. The task drains each
 * copied list, deletes checked paths, moves processed items into a results list and asks the media
 * scanner to rescan the parent folders. When it finishes, updateSizes runs on the main thread,
 * subtracts the results from the size events and removes them from the manager. The item and
 * results fields are shared between the background work and that completion step, so startScan
 * must not run while a task is still active.
 */
package com.my.file.free.function.tip.view;

import android.media.MediaScannerConnection;
import android.os.AsyncTask;

import com.my.file.free.TheApplication;
import com.my.file.free.function.scanframe.bean.common.god.ScanItem;
import com.my.file.free.function.scanframe.bean.common.itemcommon.CommonItem;
import com.my.file.free.function.scanframe.bean.common.itemcommon.GroupType;
import com.my.file.free.function.scanframe.bean.common.subitemcommon.CommonSubItem;
import com.my.file.free.function.scanframe.clean.event.CleanCheckedFileSizeEvent;
import com.my.file.free.function.scanframe.clean.event.CleanScanFileSizeEvent;
import com.my.file.free.util.FileSizeFormatter2;
import com.my.file.free.util.file.FileNameUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppCacheSubItem;
import unnamed.CleanCacheItem;
import unnamed.CleanCallbacks;
import unnamed.CleanGroup;
import unnamed.CleanManager;

public class CacheCleaner {
    /**
     * Group built over the manager's cache items; it is used only to reach its first group through
     * runCallback.
     */
    private CleanGroup scanner;
    /**
     * Each results list collects items DeleteTask has processed, and updateSizes sums and removes
     * them; each items list is a copy made in startScan that the task empties from the front.
     */
    private ArrayList<CommonItem> cacheResults = new ArrayList();
    private ArrayList<CommonItem> cacheItems;
    private ArrayList<CommonItem> residueResults = new ArrayList();
    private ArrayList<CommonItem> residueItems;
    private ArrayList<CommonItem>tempResults = new ArrayList();
    private ArrayList<CommonItem> tempItems;
    private ArrayList<CommonItem>apkResults = new ArrayList();
    private ArrayList<CommonItem> apkItems;
    private ArrayList<CommonItem>bigFileResults = new ArrayList();
    private ArrayList<CommonItem> bigFileItems;
    private ArrayList<CommonItem>adResults = new ArrayList();
    private ArrayList<CommonItem> adItems;
    /**
     * Kept so that getJunkSizeText can tell whether a deletion is still running before it starts
     * another.
     */
    private DeleteTask deleteTask;

    /**
     * Returns the size as split by FileSizeFormatter2. Once scan progress reaches 0.99999 (a
     * tolerance for a floating value just short of 1), it reports the checked junk size and also
     * starts deletion, so every call after completion starts another DeleteTask unless one is
     * still running.
     */
    public String[] getJunkSizeText() {
        boolean doScan = false;
        // default size shown until the scan has finished
        long totalSize = 33869004;
        CleanManager manager = CleanManager.getInstance(TheApplication.getApp());
        if (manager.getProgress() >= 0.99999) {
            totalSize = CleanCheckedFileSizeEvent.getJunkFileAllSize(true);
            doScan = true;
        }
        if (doScan && (deleteTask == null || deleteTask.getStatus() == AsyncTask.Status.FINISHED)) {
            startScan();
        }
        // The long is widened to double only because splitSize takes a double.
        return FileSizeFormatter2.splitSize((double)totalSize);
    }

    /**
     * The order matters: everything is selected before runCallback so the group callback sees the
     * group's checked state, and the results lists are cleared before the task starts appending to
     * them.
     */
    private void startScan() {
        CleanManager manager = CleanManager.getInstance(TheApplication.getApp());
        manager.clearSuspendState();
        scanner = new CleanGroup(TheApplication.getApp(), manager.getCacheItems(), GroupType.APP_CACHE);
        scanner.selectAll();
        selectAllItems();
        manager.clearIgnoreState();
        // Each list is copied, so the task's remove(0) calls empty the copy and leave the
        // manager's own list untouched.
        cacheItems = new ArrayList(filterItems(manager.getCacheItems()));
        residueItems = new ArrayList(filterItems(manager.getResidueItems()));
        tempItems = new ArrayList(filterItems(manager.getAdItems()));
        apkItems = new ArrayList(filterItems(manager.getAppItems()));
        bigFileItems = new ArrayList(filterItems(manager.getSystemItems()));
        adItems = new ArrayList(filterItems(manager.getFileItems()));
        runCallback(new CleanCallbacks.CacheGroupCallback() {
                @Override
                public void onCacheGroup(List<ScanItem> groups, CleanCacheItem item, List<CommonSubItem> appCacheSubItems) {
                    if (item.isChecked()) {
                        item.getSubItems().clear();
                        manager.clearCheckedState();
                    }
                }
            });
        // Results from an earlier run would otherwise be subtracted a second time in updateSizes.
        cacheResults.clear();
        residueResults.clear();
        tempResults.clear();
        apkResults.clear();
        bigFileResults.clear();
        adResults.clear();
        deleteTask = new DeleteTask();
        // Runs on the shared thread pool rather than AsyncTask's default serial executor.
        deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        CleanManager.getInstance(TheApplication.getApp()).setSuspendSize(System.currentTimeMillis());
    }

    /**
     * Keeps only elements that are CommonItem instances, in their original order; other types and
     * null elements are dropped, and an empty input gives an empty list.
     */
    private List<CommonItem> filterItems(List list) {
        List items = new ArrayList();
        for (Object item : list) {
            if (item instanceof CommonItem) {
                items.add((CommonItem) item);
            }
        }
        return items;
    }

    /**
     * Looks only at the scanner's first item and calls back only when that item is a cache group
     * with at least one sub-item and the first sub-item is available; in every other case nothing
     * happens.
     */
    private void runCallback(CleanCallbacks.CacheGroupCallback callback) {
        List items = scanner.getItems();
        if (!items.isEmpty()) {
            ScanItem group = (ScanItem) items.get(0);
            if (group.isCacheGroup()) {
                CleanCacheItem appCacheGroup = (CleanCacheItem) group;
                ArrayList<CommonSubItem> subItems = appCacheGroup.getSubItems();
                if (!subItems.isEmpty() && subItems.get(0).isAvailable()) {
                    callback.onCacheGroup(items, appCacheGroup, subItems);
                }
            }
        }
    }
    /**
     * Runs after every list has been processed, and stores the total size removed as the manager's
     * last size.
     */
    private void updateSizes() {
        CleanManager manager = CleanManager.getInstance(TheApplication.getApp());
        long size = 0;
        size += subtractSize(CleanScanFileSizeEvent.CacheSize, CleanCheckedFileSizeEvent.CacheSize, cacheResults);
        size += subtractSize(CleanScanFileSizeEvent.ResidueFileSize, CleanCheckedFileSizeEvent.ResidueFileSize, residueResults);
        size += subtractSize(CleanScanFileSizeEvent.TempFileSize, CleanCheckedFileSizeEvent.TempFileSize, tempResults);
        size += subtractSize(CleanScanFileSizeEvent.APKFileSize, CleanCheckedFileSizeEvent.APKFileSize, apkResults);
        size += subtractSize(CleanScanFileSizeEvent.BigFileSize, CleanCheckedFileSizeEvent.BigFileSize, bigFileResults);
        size += subtractSize(CleanScanFileSizeEvent.AdSize, CleanCheckedFileSizeEvent.AdSize, adResults);
        manager.setLastSize(size);
        manager.removeCacheItems(cacheResults);
        manager.removeResidueItems(residueResults);
        manager.removeAppItems(tempResults);
        manager.removeSystemItems(apkResults);
        manager.removeFileItems(bigFileResults);
        manager.removeAdItems(adResults);
    }


    /**
     * Inner class, so it reads and writes the enclosing cleaner's item and results lists directly.
     */
    public class DeleteTask extends AsyncTask<Void, Void, Void> {


        /**
         * The six list pairs are processed one after another on the background thread.
         */
        protected Void deleteInBackground(Void... params) {
            moveAndDelete(cacheItems, cacheResults);
            moveAndDelete(residueItems, residueResults);
            moveAndDelete(tempItems, adResults);
            moveAndDelete(apkItems, tempResults);
            moveAndDelete(bigFileItems, apkResults);
            moveAndDelete(adItems, bigFileResults);
            return null;
        }


        /**
         * Items without sub-items are deleted only when checked, path by path. Items with
         * sub-items lose only their checked sub-items. Either kind is then added to deleteList.
         */
        private void moveAndDelete(List<CommonItem> itemList, List<CommonItem> deleteList) {
            List<String> rescanLocations = new ArrayList();
            // The number of iterations is fixed at the list's starting size, and each pass takes
            // the front element.
            for (int i = itemList.size(); i > 0; i--) {
                CommonItem item;
                File parent;
                if (itemList.size() <= 0) {
                    return;
                }
                item = itemList.remove(0);
                ArrayList<CommonSubItem> subItems = item.getSubItems();
                if (subItems.size() == 0) {
                    if (!item.isChecked()) {
                        continue;
                    }
                    for (String path : item.getPaths()) {
                        // The parent is recorded before deletion; it is null for a path with no
                        // parent component, and that path is then left out of the rescan.
                        parent = new File(path).getParentFile();
                        if (parent != null) {
                            rescanLocations.add(parent.getAbsolutePath());
                        }
                        FileNameUtils.deleteFile(path);

                    }
                } else {
                    for (CommonSubItem subItem : subItems) {
                        if (subItem.isChecked()) {
                            parent = new File(subItem.getPath()).getParentFile();
                            if (parent != null) {
                                rescanLocations.add(parent.getAbsolutePath());
                            }
                            FileNameUtils.deleteFile(subItem.getPath());
                            // Example: an item of size 1000 with checked sub-items of 300 and 200
                            // ends at 500, while the sub-items stay attached, so sumSize still
                            // counts their 500.
                            item.setSize(item.getSize() - subItem.getSize());
                        }
                    }
                }
                // Unchecked items without sub-items have already left the loop through continue
                // and never reach this line.
                deleteList.add(item);
            }
            // One media scanner request per list, covering every collected parent folder; the same
            // folder may appear more than once.
            if (rescanLocations.size() > 0) {
                String[] locArray = new String[rescanLocations.size()];
                MediaScannerConnection.scanFile(TheApplication.getAppContext(), rescanLocations.toArray(locArray), null, null);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            deleteInBackground(params);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onDeleteFinished(aVoid);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * AsyncTask calls this through onPostExecute on the main thread, so the size bookkeeping
         * happens only after all six lists have been processed.
         */
        protected void onDeleteFinished(Void result) {
            super.onPostExecute(result);
            updateSizes();
        }
    }

    /**
     * Adapts the group callback into one call per sub-item with its position; each sub-item is
     * cast to AppCacheSubItem, so a sub-item of another type throws ClassCastException.
     */
    abstract class SubItemCallback implements CleanCallbacks.CacheGroupCallback {

        public abstract void onSubItem(int i, CleanCacheItem appCacheGroup, AppCacheSubItem appCacheSubItem);

        SubItemCallback() {
        }

        public final void onCacheGroup(List<ScanItem> list, CleanCacheItem appCacheGroup, List<CommonSubItem> list2) {
            int size = list2.size();
            for (int i = 0; i < size; i++) {
                onSubItem(i, appCacheGroup, (AppCacheSubItem) list2.get(i));
            }
        }
    }

    /**
     * Checks every sub-item of the first cache group, but only when runCallback's conditions on
     * that group hold.
     */
    private void selectAllItems() {
        runCallback(new SubItemCallback() {
            @Override
            public void onSubItem(int position, CleanCacheItem appCacheGroup, AppCacheSubItem appCacheSubItem) {
                appCacheSubItem.setChecked(true);
            }
        });
    }

    /**
     * Example: scan size 800, checked size 300 and results summing to 500 leave the scan size at
     * 300 and the checked size at 0, since 300 − 500 is clamped; the method returns 500.
     */
    private long subtractSize(CleanScanFileSizeEvent scanSizeEvent, CleanCheckedFileSizeEvent checkedSizeEvent, ArrayList<CommonItem>results) {
        long fileSize = sumSize(results);
        long scanLeft = scanSizeEvent.getSize() - fileSize;
        scanSizeEvent.setSize(scanLeft < 0 ? 0 : scanLeft);
        long checkedLeft = checkedSizeEvent.getSize() - fileSize;
        checkedSizeEvent.setSize(checkedLeft >= 0 ? checkedLeft : 0);
        return fileSize;
    }

    /**
     * An item without sub-items counts at its own size; an item with sub-items counts only its
     * checked ones, so if none are checked it adds 0.
     */
    private long sumSize(ArrayList<CommonItem> items) {
        long size = 0;
        for (CommonItem item : items) {
            ArrayList<CommonSubItem> subItems = item.getSubItems();
            if (subItems.isEmpty()) {
                size += item.getSize();
            } else {
                for (CommonSubItem appCacheSubItem : subItems) {
                    if (appCacheSubItem.isChecked()) {
                        size += appCacheSubItem.getSize();
                    }
                }
            }
        }
        return size;
    }

}
