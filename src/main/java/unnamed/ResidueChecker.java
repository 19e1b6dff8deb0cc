package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.my.file.free.function.scanframe.bean.common.subitemcommon.BaseSubItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 残留文件校验器（校验残留文件的路径）
 */
public class ResidueChecker {
    private static ResidueChecker instance;
    private Context context;

    /**
     * Keeps the application context, not the passed one, because the singleton outlives any single
     * caller.
     */
    private ResidueChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later calls ignore their argument.
     */
    public static synchronized ResidueChecker getInstance(Context context) {
        if (instance == null) {
            instance = new ResidueChecker(context);
        }
        return instance;
    }

    /**
     * The returned list holds only groups that still have at least one sub-item. Sub-items that
     * fail the checks are removed in place from the groups the loader returned.
     */
    public ArrayList<AppCacheItem> collectExistingPaths(String rootPath) {
        ArrayList<AppCacheItem> items = new ArrayList<AppCacheItem>();
        ResidueGroupLoader loader = ResidueGroupLoader.getInstance(context);
        ArrayList<AppCacheItem> originalArray = loader.loadAppCacheItems();
        if (originalArray != null) {
            for (int i = 0, size = originalArray.size(); i < size; i++) {
                AppCacheItem item = originalArray.get(i);
                Iterator<BaseSubItem> iterator = item.getSubItems().iterator();
                while (iterator.hasNext()) {
                    CacheItem cacheItem = (CacheItem) iterator.next();
                    String cacheItemPathId = cacheItem.getPathId().trim();
                    // A sub-item with a blank id is skipped without removal, so it stays with its
                    // path and state unchanged.
                    if(TextUtils.isEmpty(cacheItemPathId)){
                        continue;
                    }
                    if (!cacheItemPathId.startsWith(File.separator)) {
                        cacheItemPathId = File.separator + cacheItemPathId;
                    }
                    String path = rootPath + cacheItemPathId;
                    // "/*/" marks a wildcard directory level
                    String[] paths = path.split("/\\*/");
                    if (paths.length > 1) {
                        if (resolveWildcardPaths(cacheItem, paths)) {
                            cacheItem.setState(cacheItem.getDefaultState());
                            // Every "#" in the title is replaced by the group's name.
                            cacheItem.setTitle(cacheItem.getTitle().replaceAll("#", item.getName()));
                        } else {
                            iterator.remove();
                        }
                    } else if (new File(path.trim()).exists()) {
                        cacheItem.setPath(path);
                        cacheItem.setState(cacheItem.getDefaultState());
                        cacheItem.setTitle(cacheItem.getTitle().replaceAll("#", item.getName()));
                    } else {
                        iterator.remove();
                    }
                }
                if (!item.getSubItems().isEmpty()) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    /**
     * Returns true when at least one concrete path matches the pattern. Each match is added to the
     * sub-item. If there is exactly one match, it also becomes the sub-item's main path, replacing
     * the provisional `paths[0]`.
     */
    private boolean resolveWildcardPaths(CacheItem cacheItem, String[] paths) {
        boolean hasPath = false;
        cacheItem.setPath(paths[0]);
        // `StringBuilder` compares by identity, so appending in place does not disturb the set's
        // hashing. It also means equal texts are not merged.
        HashSet<StringBuilder> pathSet = new HashSet<>();
        StringBuilder stringBuilder = new StringBuilder();
        pathSet.add(stringBuilder);
        for (int i = 0; i < paths.length; i++) {
            Iterator<StringBuilder> iterator = pathSet.iterator();
            while (iterator.hasNext()) {
                StringBuilder path = iterator.next();
                // The first segment already starts with a separator, which gives
                // "//sdcard/tencent". `File` collapses the duplicate separator.
                path.append(File.separator).append(paths[i]);
                if (!new File(path.toString()).exists()) {
                    iterator.remove();
                }
            }
            if (pathSet.isEmpty()) {
                break;
            } else if (i != paths.length - 1) {
                // Between segments, each surviving path is replaced by all of its children, files
                // included. That fills the one wildcard level. A null listing, such as from a
                // non-directory, contributes nothing.
                HashSet<StringBuilder> subSet = new HashSet<>();
                for (StringBuilder path : pathSet) {
                    File[] files = new File(path.toString()).listFiles();
                    if (null != files) {
                        for (File file : files) {
                            subSet.add(new StringBuilder(file.getPath()));
                        }
                    }
                }
                pathSet.clear();
                pathSet.addAll(subSet);
            }
        }
        for (StringBuilder fileBuilder : pathSet) {
            // With children "a" and "b" under "/sdcard/tencent" and only "a/cache" existing, the
            // single match "/sdcard/tencent/a/cache" becomes the main path.
            if (pathSet.size() == 1) {
                cacheItem.setPath(fileBuilder.toString());
            }
            cacheItem.addPath(fileBuilder.toString());
        }
        if (!pathSet.isEmpty()) {
            hasPath = true;
        }
        return hasPath;
    }
}
