/*
 * Holds the junk scan's results in six lists, one per group, with the suspend flag and the
 * progress that the scan writes. The scan fills the lists after reset. removeCleaned takes out
 * cleaned entries, and clearCheckedState restores default checks and rewrites the checked totals.
 * The addIgnore methods store an entry in the persistent ignore list, subtract its sizes from the
 * event totals and keep it in ignoredItems until clearIgnoreState filters the lists. The
 * package-private getters turn the stored ignore list into the key sets the scan skips.
 */
package unnamed;

import android.content.Context;

import com.my.file.free.commomview.GroupSelectBox.SelectState;
import com.my.file.free.function.scanframe.bean.common.itemcommon.CommonItem;
import com.my.file.free.function.scanframe.bean.common.itemcommon.GroupType;
import com.my.file.free.function.scanframe.bean.common.itemcommon.ItemCommon;
import com.my.file.free.function.scanframe.bean.common.subitemcommon.SubItemBean;
import com.my.file.free.function.scanframe.bean.common.subitemcommon.SubItemCommon;
import com.my.file.free.function.scanframe.bean.filebean.FileBean;
import com.my.file.free.function.scanframe.clean.event.CleanCheckedFileSizeEvent;
import com.my.file.free.function.scanframe.clean.event.CleanScanFileSizeEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * What the junk scan found, list by list, with the user's ignore list. Temp files, APKs and big
 * files are the app, system and file items. An ignored entry is stored at once and leaves the
 * lists on clearIgnoreState.
 */
public class CleanDataSource {
    private final ArrayList<CleanCacheItem> cacheItems = new ArrayList<>();
    private final ArrayList<ResidueBean> residueItems = new ArrayList<>();
    private final ArrayList<CleanAdBean> adItems = new ArrayList<>();
    private final ArrayList<FileBean> appItems = new ArrayList<>();
    private final ArrayList<FileBean> systemItems = new ArrayList<>();
    private final ArrayList<FileBean> fileItems = new ArrayList<>();
    /**
     * Entries ignored since the last clearIgnoreState.
     */
    private final List<ItemCommon> ignoredItems = new ArrayList<>();
    /**
     * Persistent ignore list; the getters below read its first list as apps, second as cache
     * entries, third as residue packages and fourth as ad paths.
     */
    private final IgnoreListManager ignoreList;
    /**
     * Volatile so a stop set on one thread is seen by the scan thread at its next check.
     */
    private volatile boolean suspended;
    /**
     * Written by the scan thread in steps of 0.2 and read by whoever shows progress.
     */
    private volatile float progress;

    public CleanDataSource(Context context) {
        ignoreList = new IgnoreListManager(context.getApplicationContext());
    }

    public List<CleanCacheItem> getCacheItems() {
        return cacheItems;
    }

    public List<ResidueBean> getResidueItems() {
        return residueItems;
    }

    public List<CleanAdBean> getAdItems() {
        return adItems;
    }

    public List<FileBean> getAppItems() {
        return appItems;
    }

    public List<FileBean> getSystemItems() {
        return systemItems;
    }

    public List<FileBean> getFileItems() {
        return fileItems;
    }

    public void removeCacheItems(List<CommonItem> list) {
        removeCleaned(cacheItems, list);
    }

    public void removeResidueItems(List<CommonItem> list) {
        removeCleaned(residueItems, list);
    }

    public void removeAdItems(List<CommonItem> list) {
        removeCleaned(adItems, list);
    }

    public void removeAppItems(List<CommonItem> list) {
        removeCleaned(appItems, list);
    }

    public void removeSystemItems(List<CommonItem> list) {
        removeCleaned(systemItems, list);
    }

    public void removeFileItems(List<CommonItem> list) {
        removeCleaned(fileItems, list);
    }

    /**
     * The cleaned entries leave the list: an entry with sub-items loses its checked ones, and goes
     * when none is left.
     */
    private void removeCleaned(ArrayList<? extends CommonItem> items, List<CommonItem> cleaned) {
        for (CommonItem item : cleaned) {
            ArrayList subItems = item.getSubItems();
            // An entry with sub-items loses only its checked ones; an app with three entries, two
            // of them checked, keeps the unchecked one and stays in the list.
            if (!subItems.isEmpty()) {
                Iterator iterator = subItems.iterator();
                while (iterator.hasNext()) {
                    if (((SubItemBean) iterator.next()).isChecked()) {
                        iterator.remove();
                    }
                }
                if (!subItems.isEmpty()) {
                    continue;
                }
            }
            // Reached for entries without sub-items or with none left; remove matches by equals,
            // and an entry not in the list changes nothing.
            items.remove(item);
        }
    }

    public boolean isSuspended() {
        return suspended;
    }

    void suspend() {
        suspended = true;
    }

    public float getProgress() {
        return progress;
    }

    void setProgress(float progress) {
        this.progress = progress;
    }

    public void clearSuspendState() {
        suspended = false;
    }

    /**
     * Every entry goes back to the check it had when found, and the checked sizes follow.
     */
    public void clearCheckedState() {
        // Each group's checked total is set, not added to, so the totals match the lists
        // afterwards.
        resetChecked(cacheItems, CleanCheckedFileSizeEvent.CacheSize);
        resetChecked(residueItems, CleanCheckedFileSizeEvent.ResidueFileSize);
        resetChecked(adItems, CleanCheckedFileSizeEvent.AdSize);
        resetChecked(appItems, CleanCheckedFileSizeEvent.TempFileSize);
        resetChecked(systemItems, CleanCheckedFileSizeEvent.APKFileSize);
        resetChecked(fileItems, CleanCheckedFileSizeEvent.BigFileSize);
    }

    private void resetChecked(List<? extends CommonItem> items, CleanCheckedFileSizeEvent event) {
        long checked = 0;
        for (CommonItem item : items) {
            applyDefaultState(item);
            // Two entries, one checked at 100 bytes and one unchecked big file of 200, give a
            // checked total of 100.
            checked += getCheckedSize(item);
        }
        CleanEventManager.getInstance().setCheckedFileSize(event, checked);
    }

    /**
     * Found junk is checked, but for big files, which are the user's own, and for cache rules
     * that warn.
     */
    static void applyDefaultState(CommonItem item) {
        ArrayList subItems = item.getSubItems();
        // With no sub-items the entry's own state decides: big files start unchecked, every other
        // group starts checked.
        if (subItems.isEmpty()) {
            item.setSelectState(item.getGroupType() == GroupType.BIG_FILE
                    ? SelectState.NONE_SELECTED : SelectState.ALL_SELECTED);
            return;
        }
        for (Object subItem : subItems) {
            SubItemBean bean = (SubItemBean) subItem;
            // A cache rule sub-item takes its rule's default; any other sub-item starts checked.
            bean.setChecked(!(bean instanceof CacheItem) || ((CacheItem) bean).getDefaultState());
        }
        item.selectAll();
    }

    static long getCheckedSize(CommonItem item) {
        ArrayList subItems = item.getSubItems();
        if (subItems.isEmpty()) {
            // Without sub-items the entry's size counts only when the entry itself is checked.
            return item.isChecked() ? item.getSize() : 0;
        }
        // Otherwise only checked sub-items add up: sub-items of 100 and 50 bytes with only the
        // first checked give 100.
        long size = 0;
        for (Object subItem : subItems) {
            SubItemBean bean = (SubItemBean) subItem;
            if (bean.isChecked()) {
                size += bean.getSize();
            }
        }
        return size;
    }

    /**
     * The entries ignored since the last call leave the lists.
     */
    public void clearIgnoreState() {
        // The list's lock is held while filtering, so an ignore from another thread waits until
        // all three lists are done.
        synchronized (ignoredItems) {
            ItemUtils.filterItems(cacheItems, new ArrayList<>(ignoredItems));
            ItemUtils.filterItems(residueItems, new ArrayList<>(ignoredItems));
            ItemUtils.filterItems(adItems, ignoredItems);
        }
    }

    public void addIgnoreApp(AppCacheItem appCacheItem) {
        addIgnoreAppBean(new IgnoreCacheAppBean(appCacheItem));
        // Every sub-item is marked ignored but stays in the entry.
        for (Object subItem : appCacheItem.getSubItems()) {
            ((SubItemCommon) subItem).setIgnored(true);
        }
        // Takes the app's whole size and its checked part out of the cache totals.
        dropSizes(appCacheItem, appCacheItem.getSize(), getCheckedSize(appCacheItem), CleanScanFileSizeEvent.CacheSize);
    }

    /**
     * The entry leaves its app at once, so an app left without entries can leave the list.
     */
    public void addIgnoreCache(AppCacheItem appCacheItem, CacheItem cacheItem) {
        IgnoreCachePathBean bean = new IgnoreCachePathBean(cacheItem);
        bean.setSubTitle(appCacheItem.getTitle());
        addIgnoreCacheBean(bean);
        cacheItem.setIgnored(true);
        appCacheItem.getSubItems().remove(cacheItem);
        // The entry's own flag decides the checked part: a checked 2048-byte entry takes 2048 from
        // both totals, an unchecked one only from the scan total.
        dropSizes(appCacheItem, cacheItem.getSize(), cacheItem.isChecked() ? cacheItem.getSize() : 0,
                CleanScanFileSizeEvent.CacheSize);
    }

    public void addCacheItem(ResidueBean residueBean) {
        // Stores the residue in the ignore list and drops its sizes from the residue totals.
        addIgnoreItem(new CleanIgnoreResidueBean(residueBean));
        dropSizes(residueBean, residueBean.getSize(), getCheckedSize(residueBean),
                CleanScanFileSizeEvent.ResidueFileSize);
    }

    public void addIgnoreAd(CleanAdBean cleanAdBean) {
        addIgnoreAdBean(new IgnoreAdBean(cleanAdBean));
        dropSizes(cleanAdBean, cleanAdBean.getSize(), getCheckedSize(cleanAdBean), CleanScanFileSizeEvent.AdSize);
    }

    private void dropSizes(ItemCommon item, long size, long checkedSize, CleanScanFileSizeEvent event) {
        synchronized (ignoredItems) {
            // The entry stays here until clearIgnoreState or reset.
            ignoredItems.add(item);
        }
        CleanEventManager manager = CleanEventManager.getInstance();
        // Negative amounts take back the sizes the scan added.
        manager.addScanFileSize(event, -size);
        // Same rule as in the scan: the checked event is matched to the scan event by position.
        manager.addCheckedFileSize(CleanCheckedFileSizeEvent.values()[event.ordinal()], -checkedSize);
    }

    public List<IgnoreBean> getIgnoreAds() {
        return ignoreList.getFourthList();
    }

    public List<IgnoreBean> getIgnoreApps() {
        return ignoreList.getFirstList();
    }

    public List<IgnoreBean> getIgnoreCaches() {
        return ignoreList.getSecondList();
    }

    public List<IgnoreBean> getIgnorePaths() {
        return ignoreList.getThirdList();
    }

    public void addIgnoreAppBean(IgnoreCacheAppBean ignoreCacheAppBean) {
        ignoreList.addItem(ignoreCacheAppBean);
    }

    public void addIgnoreCacheBean(IgnoreCachePathBean ignoreCachePathBean) {
        ignoreList.addItem(ignoreCachePathBean);
    }

    public void addIgnoreItem(CleanIgnoreResidueBean cleanIgnoreResidueBean) {
        ignoreList.addItem(cleanIgnoreResidueBean);
    }

    public void addIgnoreAdBean(IgnoreAdBean ignoreAdBean) {
        ignoreList.addItem(ignoreAdBean);
    }

    // ---- for the scan ----

    void reset() {
        // Called by startScan before the thread starts; clearing suspended here drops a stop left
        // over from the last scan.
        cacheItems.clear();
        residueItems.clear();
        adItems.clear();
        appItems.clear();
        systemItems.clear();
        fileItems.clear();
        synchronized (ignoredItems) {
            ignoredItems.clear();
        }
        suspended = false;
        progress = 0;
    }

    HashSet<String> getIgnoredApps() {
        HashSet<String> packages = new HashSet<>();
        for (IgnoreBean bean : getIgnoreApps()) {
            // Every bean in the first list is taken as an IgnoreCacheAppBean; any other type there
            // throws ClassCastException.
            packages.add(((IgnoreCacheAppBean) bean).getPackageName());
        }
        return packages;
    }

    /**
     * Ignored cache entries as "package#rule path".
     */
    HashSet<String> getIgnoredCaches() {
        HashSet<String> keys = new HashSet<>();
        for (IgnoreBean bean : getIgnoreCaches()) {
            IgnoreCachePathBean pathBean = (IgnoreCachePathBean) bean;
            // Built as package plus "#" plus path, the form scanAppCaches looks up.
            keys.add(pathBean.getPackageName() + "#" + pathBean.getPath());
        }
        return keys;
    }

    HashSet<String> getIgnoredResiduePackages() {
        HashSet<String> packages = new HashSet<>();
        for (IgnoreBean bean : getIgnorePaths()) {
            // One ignored residue may name several packages; all of them go into the set.
            packages.addAll(((CleanIgnoreResidueBean) bean).getPkgNameSet());
        }
        return packages;
    }

    HashSet<String> getIgnoredAdPaths() {
        HashSet<String> paths = new HashSet<>();
        for (IgnoreBean bean : getIgnoreAds()) {
            paths.add(((IgnoreAdBean) bean).getPath());
        }
        return paths;
    }
}
