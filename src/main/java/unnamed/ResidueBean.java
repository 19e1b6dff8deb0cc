/*
 * Models one group of leftover files that belong to uninstalled apps. It holds package and app
 * names, matched paths, size, folder and file counts, file types, and the video and image paths
 * gathered for the group. The paths are kept twice: `path` is a joined display string and
 * `pathSet` holds the separate entries. `setPath`, `addPath` and `setPaths` update both together.
 * `copy` gives a clone with fresh collections, so a copy can be edited without changing the
 * original.
 */
package unnamed;

import android.text.TextUtils;

import com.my.file.free.function.scanframe.bean.common.FileType;
import com.my.file.free.function.scanframe.bean.common.itemcommon.BaseGroupItem;
import com.my.file.free.function.scanframe.bean.common.itemcommon.GroupType;
import com.my.file.free.function.scanframe.bean.common.subitemcommon.BaseSubItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * 残留文件
 *
 */
public class ResidueBean extends BaseGroupItem implements Cloneable, CleanItem {
    private String pathId;
    private String packageName;
    private HashSet<String> pkgNameSet = new HashSet<String>();


    private String appName;
    private String pathSuffix;
    /**
     * Joined form of the paths, separated by ";\n". It mirrors `pathSet` only while callers change
     * paths through `setPath`, `addPath` or `setPaths`.
     */
    private String path;

    private HashSet<String> pathSet = new HashSet<>();

    private long
            size;
    private HashSet<FileType> fileTypeSet = new HashSet<>();
    private int folderCount;
    private int fileCount;
    private HashSet<String> videoSet = new HashSet<>();
    private HashSet<String> imageSet = new HashSet<>();


    public ResidueBean() {
        super(GroupType.RESIDUE);
    }

    /**
     * `pathId` has no getter. Only `toString` reads it, and prints it directly followed by
     * `pathSuffix`.
     */
    public void setPathId(String path) {
        pathId = path;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public HashSet<String> getPkgNameSet() {
        return pkgNameSet;
    }

    /**
     * A null argument is ignored and the current set stays. A non-null set is stored by reference,
     * so later changes the caller makes to it show up here.
     */
    public void setPkgNameSet(HashSet<String> pkgNameSet) {
        if(pkgNameSet != null){
            this.pkgNameSet = pkgNameSet;
        }
    }

    public void setPathSuffix(String pathSuffix) {
        this.pathSuffix = pathSuffix;
    }

    /**
     * Replaces all earlier paths, so `pathSet` ends up holding only this one entry.
     */
    public void setPath(String path) {
        pathSet.clear();
        pathSet.add(path);
        this.path = path;
    }

    @Override
    public String getPath() {
        return path;
    }

    /**
     * Appends to both forms. For example, adding "a" to an empty bean gives "a", and then adding
     * "b" gives "a;\nb" while the set holds {a, b}. If the same path is added again it repeats in
     * the string but stays once in the set.
     */
    public void addPath(String path) {
        if (TextUtils.isEmpty(this.path)) {
            this.path = path;
        } else {
            this.path = this.path + ";\n" + path;
        }
        pathSet.add(path);
    }

    /**
     * Resets both forms before adding. An empty collection leaves `path` as "" and the set empty.
     */
    public void setPaths(Collection<String> paths) {
        pathSet.clear();
        this.path = "";
        for (String p : paths) {
            addPath(p);
        }
    }

    @Override
    public HashSet<String> getPathSet() {
        return pathSet;
    }


    @Override
    public long getSize() {
        return size;
    }

    @Override
    public void setSize(long size) {
        this.size = size;
    }

    public void addFileType(FileType type) {
        fileTypeSet.add(type);
    }

    @Override
    public String getName() {
        return getAppName();
    }

    @Override
    public int getFolderCount() {
        return folderCount;
    }

    public void setFolderCount(int folderCount) {
        this.folderCount = folderCount;
    }

    @Override
    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public void addVideo(String path) {
        videoSet.add(path);
    }

    public void addImage(String path) {
        imageSet.add(path);
    }

    /**
     * Returns a clone whose path, sub-item, file-type, package, video and image collections are
     * new containers. The elements inside them, such as the sub-item objects, are still shared
     * with the original. Returns null if cloning fails.
     */
    public ResidueBean copy(){
        ResidueBean cloneRB = null;
        try {
            // `super.clone()` calls the parent's clone, not the override below, so this does not
            // loop back into `copy`. The result is a field-by-field shallow copy until the
            // collections are replaced.
            cloneRB = (ResidueBean) super.clone();

            HashSet<String> nSet = new HashSet<String>();
            nSet.addAll(pathSet);
            cloneRB.pathSet = nSet;
            ArrayList<BaseSubItem> cloneSubItem = new ArrayList<BaseSubItem>();
            cloneSubItem.addAll(subItems);
            cloneRB.subItems = cloneSubItem;
            HashSet<FileType> nFt = new HashSet<FileType>();
            nFt.addAll(fileTypeSet);
            cloneRB.fileTypeSet = nFt;
            HashSet<String> nPkgS = new HashSet<String>();
            nPkgS.addAll(pkgNameSet);
            cloneRB.pkgNameSet = nPkgS;
            HashSet<String> nVs = new HashSet<String>();
            nVs.addAll(videoSet);
            cloneRB.videoSet = nVs;
            HashSet<String> nHs = new HashSet<String>();
            nHs.addAll(imageSet);
            cloneRB.imageSet = nHs;

        } catch (CloneNotSupportedException pE) {
            pE.printStackTrace();
        }
        return cloneRB;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Routes standard cloning through `copy`, so callers of `clone` also get independent
        // collections.
        return copy();
    }

    @Override
    public String toString() {
        // A null `pathSuffix` is printed as the text "null" right after `pathId`.
        return "ResidueBean{" +
                "mPathId='" + pathId + pathSuffix + '\'' +
                ", mPackageName='" + packageName + '\'' +
                ", mPkgNameSet=" + pkgNameSet +
                ", mAppName='" + appName + '\'' +
                ", mPath='" + path + '\'' +
                ", mPathSet=" + pathSet +
                ", mSize=" + size +
                ", mFileTypeSet=" + fileTypeSet +
                ", mFolderCount=" + folderCount +
                ", mFileCount=" + fileCount +
                ", mVideoSet=" + videoSet +
                ", mImageSet=" + imageSet +
                '}';
    }
}
