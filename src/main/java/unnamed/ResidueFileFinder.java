/*
 * Caches leftover-file entries from ResidueCacheManager and, given a storage root, returns copies
 * of the entries whose files exist under it. The constructor fills the cache, and it is refilled
 * on an init-flag event or, unless cleaning is suspended, on a marker event; each refill marks
 * CleanDBDataInitDoneEvent.AD done and posts it. All access to items is synchronized on the list,
 * so a lookup never sees a half-refilled cache.
 */
package unnamed;

import android.content.Context;

import com.my.file.free.TheApplication;
import com.my.file.free.function.scanframe.clean.event.CleanDBDataInitDoneEvent;
import com.my.file.free.function.scanframe.clean.event.CleanEventInitFlag;
import com.my.file.free.function.scanframe.clean.event.CleanEventMarkerH;
import com.my.file.free.util.file.FileNameUtils;

import java.util.ArrayList;
import java.util.HashSet;

import org.greenrobot.eventbus.Subscribe;

public class ResidueFileFinder {
    private static ResidueFileFinder instance;
    private ArrayList<CleanAdBean> items;
    private Context appContext;
    private ResidueCacheManager residueCache;

    public static ResidueFileFinder getInstance(Context context) {
        if (instance == null) {
            instance = new ResidueFileFinder(context);
        }
        return instance;
    }

    private Object eventSubscriber = new Object() {
        @Subscribe
        public void onEventAsync(CleanEventInitFlag event) {
            synchronized (items) {
                items.clear();
                items.addAll(residueCache.getResidueItems());
            }
            CleanDBDataInitDoneEvent.AD.setIsDone(true);
            TheApplication.postEvent(CleanDBDataInitDoneEvent.AD);
        }

        @Subscribe
        public void onEventMainThread(CleanEventMarkerH event) {
            if (!CleanManager.getInstance(appContext).isSuspended()) {
                reload();
            }
        }
    };

    private ResidueFileFinder(Context context) {
        items = new ArrayList<>();
        appContext = context.getApplicationContext();
        residueCache = ResidueCacheManager.getInstance(this.appContext);
        items.clear();
        items.addAll(residueCache.getResidueItems());
        TheApplication.getEventBus().register(eventSubscriber);
    }

    /**
     * Skips entries whose relative path is in exPaths, and a null exPaths skips none. The absolute
     * path is plain concatenation, so "/storage/emulated/0" plus "/foo/bar" gives
     * "/storage/emulated/0/foo/bar". Only existing files are returned, as copies, so each cached
     * entry keeps its relative path.
     */
    public ArrayList<CleanAdBean> findExisting(String rootPath, HashSet<String> exPaths) {
        ArrayList<CleanAdBean> beans = new ArrayList<>();
        synchronized (items) {
            for (CleanAdBean bean : items) {
                if (exPaths == null || !exPaths.contains(bean.getPath())) {
                    String absPath = rootPath + bean.getPath();
                    if (FileNameUtils.exists(absPath)) {
                        CleanAdBean retAdBean = bean.copy();
                        retAdBean.setPath(absPath);
                        beans.add(retAdBean);
                    }
                }
            }
        }
        return beans;
    }

    public void reload() {
        if (residueCache.isInitialized()) {
            // Marks AD as not done until the async refill finishes and posts it again.
            CleanDBDataInitDoneEvent.AD.setIsDone(false);
            TheApplication.runAsync(new Runnable() {
                @Override
                public void run() {
                    synchronized (items) {
                        items.clear();
                        items.addAll(residueCache.getResidueItems());
                    }
                    CleanDBDataInitDoneEvent.AD.setIsDone(true);
                    TheApplication.postEvent(CleanDBDataInitDoneEvent.AD);
                }
            });
        }
    }
}
