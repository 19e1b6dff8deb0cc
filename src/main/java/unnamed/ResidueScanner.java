/*
 * Finds leftover folders of uninstalled apps directly under a given directory by matching its
 * entries against a name index that ResidueLoader fills. It returns one ResidueBean per package
 * name, and that bean carries every matched absolute path with nested paths removed. The index is
 * rebuilt on an init-flag event, on a background thread through ThreadMode.ASYNC, and by reload
 * when the loader reports that it needs one. Other events add names to or remove them from the
 * exclusion set.
 */
package unnamed;

import android.content.Context;

import com.my.file.free.TheApplication;
import com.my.file.free.function.scanframe.clean.event.CleanDBDataInitDoneEvent;
import com.my.file.free.function.scanframe.clean.event.CleanEventInitFlag;
import com.my.file.free.function.scanframe.clean.event.CleanEventMarkerO;
import com.my.file.free.function.scanframe.clean.event.CleanNameHolderL;
import com.my.file.free.function.scanframe.clean.event.CleanNameHolderM;
import com.my.file.free.util.ScreenUtils;
import com.my.file.free.util.file.FileNameUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResidueScanner {
    private static ResidueScanner instance;
    private ResidueLoader residueLoader;
    private HashMap<String, ResidueBean> residueMap;
    // 文件文件夹名字对应的 所有 residueBean
    private HashMap<String, HashSet<ResidueBean>> pathIndex;
    private Context appContext;
    /**
     * Entries are compared with residue package names in findResidue.
     */
    private HashSet<String> excludedPaths;

    public static synchronized ResidueScanner getInstance(Context context) {
        if (instance == null) {
            instance = new ResidueScanner(context);
        }
        return instance;
    }

    private ResidueScanner(Context context) {
        residueMap = new HashMap<>();
        pathIndex = new HashMap<>();
        excludedPaths = new HashSet<>();
        appContext = context;
        residueLoader = ResidueLoader.getInstance(appContext);
        TheApplication.getEventBus().register(eventSubscriber);
    }

    /**
     * Refills both maps from the loader and adds the screen-level excluded names. excludedPaths is
     * only added to here, never cleared.
     */
    private void reloadIndex() {
        residueMap.clear();
        pathIndex.clear();
        this.residueLoader.load(residueMap, pathIndex);
        excludedPaths.addAll(ScreenUtils.getExcludedPaths(appContext));
    }

    /**
     * Returns an empty list when file is not a readable directory, because listFiles then gives
     * null.
     */
    public ArrayList<ResidueBean> findResidue(File file, HashSet<String> nowExcludePaths) {
        ArrayList<ResidueBean> beans = new ArrayList<>();
        File[] fs = file.listFiles();
        if (fs == null) {
            return beans;
        }

        String path;
        boolean needAdd;
        HashSet<String> pkgNames;
        Iterator<Map.Entry<String, HashSet<ResidueBean>>> iter;
        Map.Entry<String, HashSet<ResidueBean>> entry;
        HashSet<ResidueBean> residues;
        ResidueBean residueBean;

        // Works on a merged copy, so per-call exclusions do not stay in excludedPaths.
        HashSet<String> copyExcludePaths = this.mergeExcluded(nowExcludePaths);

        // O(n^2)
        for (File child : fs) {
            // once an excluded package is met, it stays set for the rest of this child's entries
            boolean ignoreBean = false;
            iter = pathIndex.entrySet().iterator();
            while (iter.hasNext()) {
                needAdd = false;
                entry = iter.next();
                path = entry.getKey();
                // Matches each key by prefix against the child's name, ignoring case. Example:
                // child "Tencent" with key "tencent/MicroMsg" passes this test, and the key is
                // then kept only if file/tencent/MicroMsg exists.
                if (!path.toLowerCase().startsWith(child.getName().toLowerCase())) {
                    continue;
                } else if (child.getName().length() == path.length()) {
                    needAdd = true;
                } else if (path.contains(File.separator)) {
                    if (FileNameUtils.exists(file + File.separator + path)) {
                        needAdd = true;
                    }
                }

                if (needAdd) {
                    residueBean = null;
                    residues = entry.getValue();
                    pkgNames = new HashSet<>();
                    // Each non-excluded bean adds its package name, and the last one visited
                    // becomes the representative copy with the absolute path. That path uses the
                    // key's case, not the child's.
                    for (ResidueBean residue : residues) {
                        if (copyExcludePaths.contains(residue.getPackageName())) {
                            // skip item and set invalid
                            ignoreBean = true;
                        } else {
                            pkgNames.add(residue.getPackageName());
                            residueBean = residue.copy();
                            residueBean.setPath(file + File.separator + path);
                        }
                    }

                    if (residueBean == null || ignoreBean) {
                        continue;
                    }

                    if (residues.isEmpty()) {
                        continue;
                    }
                    residueBean.setPkgNameSet(pkgNames);
                    // Merges into any existing result with the representative's package name, so
                    // one package found under several folders yields one bean with several paths.
                    addOrMerge(beans, residueBean);
                }
            }
        }

        // removeNested
        for (ResidueBean residue : beans) {
            removeNested(residue);
        }
        return beans;
    }

    private HashSet<String> mergeExcluded(HashSet<String> nowExcludeds) {
        HashSet<String> copyExcludePaths = new HashSet<>();
        copyExcludePaths.addAll(excludedPaths);
        if (nowExcludeds != null) {
            copyExcludePaths.addAll(nowExcludeds);
        }
        return copyExcludePaths;
    }

    /**
     * Searches the list in order by package name; the first match gets the path, and no new entry
     * is added.
     */
    private void addOrMerge(ArrayList<ResidueBean> beans, ResidueBean residue) {
        boolean needAdd = true;
        for (ResidueBean bean : beans) {
            if (!bean.getPackageName().equals(residue.getPackageName())) {
                continue;
            }
            bean.addPath(residue.getPath());
            needAdd = false;
            break;
        }

        if (needAdd) {
            beans.add(residue);
        }
    }

    /**
     * Sorts paths shortest first and drops any later path that contains an earlier one, so "/sd/a"
     * and "/sd/a/b" reduce to "/sd/a". The bean's paths are replaced only when something was
     * dropped.
     */
    private void removeNested(ResidueBean residue) {
        ArrayList<String> pathsList = new ArrayList<>();
        HashSet<String> paths = residue.getPathSet();
        pathsList.addAll(paths);

        LengthComparator c = new LengthComparator();
        Collections.sort(pathsList, c);

        for (int i = 0; i < pathsList.size(); i++) {
            String path = pathsList.get(i);
            for (int j = i + 1; j < pathsList.size(); j++) {
                if (pathsList.get(j).contains(path)) {
                    pathsList.remove(j);
                    // Steps back so that the element shifted into position j is checked too.
                    j--;
                }
            }
        }

        if (paths.size() != pathsList.size()) {
            residue.setPaths(pathsList);
        }
    }

    private Object eventSubscriber = new Object() {
        @Subscribe(threadMode = ThreadMode.ASYNC)
        public void onEventAsync(CleanEventInitFlag event) {
            // Marks RESIDUE done only after the index has been rebuilt.
            reloadIndex();
            CleanDBDataInitDoneEvent.RESIDUE.setIsDone(true);
            TheApplication.postEvent(CleanDBDataInitDoneEvent.RESIDUE);
        }

        @Subscribe
        public void onEventMainThread(CleanDBDataInitDoneEvent event) {
            if (event.isResidue()) {
            }
        }

        @Subscribe
        public void onEventMainThread(CleanNameHolderL l) {
            // Adds a name to the lasting exclusion set; a CleanNameHolderM event removes it again.
            excludedPaths.add(l.getName());
        }

        @Subscribe
        public void onEventMainThread(CleanNameHolderM m) {
            excludedPaths.remove(m.getName());
        }

        @Subscribe
        public void onEventMainThread(CleanEventMarkerO event) {
            if (!CleanManager.getInstance(appContext).isSuspended()) {
                reload();
            }
        }
    };

    /**
     * Does nothing unless the loader reports that a reload is needed. Unlike reloadIndex, it
     * leaves excludedPaths as it is.
     */
    public void reload() {
        if (residueLoader.needsReload()) {
            CleanDBDataInitDoneEvent.RESIDUE.setIsDone(false);
            TheApplication.runAsync(new Runnable() {
                @Override
                public void run() {
                    residueMap.clear();
                    pathIndex.clear();
                    residueLoader.load(residueMap, pathIndex);
                    CleanDBDataInitDoneEvent.RESIDUE.setIsDone(true);
                    TheApplication.postEvent(CleanDBDataInitDoneEvent.RESIDUE);
                }
            });
        }
    }

    /**
     * Orders strings by length only; Collections.sort is stable, so paths of equal length keep
     * their order.
     */
    private class LengthComparator implements Comparator{
        @Override
        public int compare(Object a, Object b){
            return compareByLength((String)a,(String)b);
        }

        public int compareByLength(String a, String b){
            if (a.length() < b.length()) {
                return -1;
            } else if (a.length() == b.length()) {
                return 0;
            } else {
                return 1;
            }
        }
    }
}
