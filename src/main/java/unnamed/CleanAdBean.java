/*
 * Scan-result bean filed under GroupType.AD. It carries a key, a primary path mirrored into a path
 * set, a size, a title, and folder and file counts for the CleanItem contract. setPath keeps the
 * path and the set in step. copy gives each clone its own set, so a later setPath on one bean
 * cannot clear the other's set.
 */
package unnamed;

import com.my.file.free.function.scanframe.bean.common.itemcommon.CommonItem;
import com.my.file.free.function.scanframe.bean.common.itemcommon.GroupType;

import java.util.HashSet;

public class CleanAdBean extends CommonItem implements Cloneable, CleanItem {
    private String mDBKey;

    private String mPath;
    private HashSet<String> mPathSet = new HashSet<>();// 注意：深拷贝。克隆时，需将旧对象的数据拷贝至新的HashSet。

    private long mSize;

    private String mTitle;

    private int mFolderCount;

    private int mFileCount;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy, which catches CloneNotSupportedException, so this never throws it and
        // may return null instead.
        return copy();
    }

    public CleanAdBean() {
        super(GroupType.AD);
    }

    public String getDbKey() {
        return mDBKey;
    }

    public void setDbKey(String DBKey) {
        mDBKey = DBKey;
    }

    @Override
    public String getPath() {
        return mPath;
    }

    @Override
    public HashSet<String> getPathSet() {
        return mPathSet;
    }

    public void setPath(String path) {
        // Clearing first makes the set hold exactly the new path, e.g. setPath("/a") then
        // setPath("/b") leaves {"/b"}.
        mPathSet.clear();
        mPathSet.add(path);
        mPath = path;
    }

    @Override
    public long getSize() {
        return mSize;
    }

    @Override
    public void setSize(long size) {
        mSize = size;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public int getFolderCount() {
        return mFolderCount;
    }

    public void setFolderCount(int folderCount) {
        mFolderCount = folderCount;
    }

    @Override
    public int getFileCount() {
        return mFileCount;
    }

    public void setFileCount(int fileCount) {
        mFileCount = fileCount;
    }

    public CleanAdBean copy() {
        CleanAdBean cloned = null;
        try {
            // super.clone copies every field by reference, so without the replacement below both
            // beans would share one HashSet.
            cloned = (CleanAdBean)super.clone();
            HashSet<String> cloneSet = new HashSet<>();
            cloneSet.addAll(mPathSet);
            cloned.mPathSet = cloneSet;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return cloned;
    }

    @Override
    public String toString() {
        return "CleanAdBean{" +
                "mDBKey='" + mDBKey + '\'' +
                ", mPath='" + mPath + '\'' +
                ", mPathSet=" + mPathSet +
                ", mSize=" + mSize +
                ", mTitle='" + mTitle + '\'' +
                ", mFolderCount=" + mFolderCount +
                ", mFileCount=" + mFileCount +
                '}';
    }

}
