package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.my.file.free.function.scanframe.bean.common.subitemcommon.BaseSubItem;

import java.util.HashSet;

/**
 * One cache entry of an app: a cache rule (a path under a storage root, where a folder named "*"
 * stands for any folder) with the folders it found, or the cache bytes the system reports for a
 * package.
 */
public class CacheItem extends BaseSubItem {
    private String packageName;
    private String pathId = "";
    private String textId;
    private String title;
    private String description;
    private int resultLevel;
    private boolean defaultState = true;
    private final HashSet<String> paths = new HashSet<>();
    private int fileCount;
    private int folderCount;
    private PackageInfo info;
    private long cacheSize;
    private long dataSize;
    private long codeSize;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * The rule's path under a storage root; empty when there is none.
     */
    public String getPathId() {
        return pathId;
    }

    public void setPathId(String pathId) {
        this.pathId = pathId == null ? "" : pathId;
    }

    public String getDbKey() {
        return pathId;
    }

    /**
     * The key of the rule's title and description in the language table.
     */
    public String getTextId() {
        return textId;
    }

    public void setTextId(String textId) {
        this.textId = textId;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle(Context context) {
        return TextUtils.isEmpty(title) ? getName() : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getName() {
        return TextUtils.isEmpty(title) ? super.getName() : title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 0, 1 and 2 grade what removing the entry costs; 10 and above warn before it.
     */
    public int getResultLevel() {
        return resultLevel;
    }

    public void setResultLevel(int resultLevel) {
        this.resultLevel = resultLevel;
        this.defaultState = resultLevel < 10;
    }

    public boolean getDefaultState() {
        return defaultState;
    }

    public void setState(boolean checked) {
        setChecked(checked);
    }

    /**
     * The first path found is the item's path; every one goes into the set that is cleaned.
     */
    public void addPath(String path) {
        if (getPath() == null) {
            super.setPath(path);
        }
        paths.add(path);
    }

    public HashSet<String> getPaths() {
        HashSet<String> all = new HashSet<>(paths);
        if (getPath() != null && all.isEmpty()) {
            all.add(getPath());
        }
        return all;
    }

    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public int getFolderCount() {
        return folderCount;
    }

    public void setFolderCount(int folderCount) {
        this.folderCount = folderCount;
    }

    public PackageInfo getInfo() {
        return info;
    }

    public void setInfo(PackageInfo info) {
        this.info = info;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    public void setDataSize(long dataSize) {
        this.dataSize = dataSize;
    }

    public void setCodeSize(long codeSize) {
        this.codeSize = codeSize;
    }
}
