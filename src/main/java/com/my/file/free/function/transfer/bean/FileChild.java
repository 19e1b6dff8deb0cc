/*
 * Describes a transfer file or folder entry that can hold nested children of the same type. It can
 * be filled from a JSON object or passed between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel must list fields in exactly the same order and with matching
 * types, because Parcel data carries no field names. Only the fields written there survive a round
 * trip; appBean, the record fields and the inherited TransferBaseBean fields come back at their
 * defaults.
 */
package com.my.file.free.function.transfer.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.my.file.free.function.apkmanager.AppChildBean;

import java.util.List;

import org.json.JSONObject;

import unnamed.FileUtils;

public class FileChild extends TransferBaseBean implements Parcelable {
    public String key;
    public String fileName;
    public String fullPath;
    public long fileSize;
    public long lastModified;
    public String md5;
    public String mimeType;
    public String extension;
    public String suffix;
    public String displayName;
    public boolean isFolder;
    public String thumbnail;
    public int fileType;
    public int state = -1;
    public String parentPath;
    public int itemsCount;
    public String filePath;
    public String deviceName;
    public int flags;
    /**
     * Both index arrays start as three -1 entries. They are parcelled as int arrays, so an array
     * that is null when written is read back as null.
     */
    public int[] pathIndexes = new int[]{-1, -1, -1};
    public int[] subIndexes = new int[]{-1, -1, -1};
    public AppChildBean appBean;
    /**
     * A record's id, name, created time (epoch ms as text), size and local path, and for a file
     * of a picture batch the batch's id and the batch's other files.
     */
    public String id;
    public String name;
    public String createdTime;
    public long size;
    public String path;
    public String parentId;
    public List<FileChild> siblings;

    public List<FileChild> children;

    public FileChild() {
    }

    protected FileChild(Parcel in) {
        key = in.readString();
        fileName = in.readString();
        fullPath = in.readString();
        fileSize = in.readLong();
        lastModified = in.readLong();
        md5 = in.readString();
        mimeType = in.readString();
        extension = in.readString();
        suffix = in.readString();
        displayName = in.readString();
        isFolder = in.readByte() != 0;
        thumbnail = in.readString();
        fileType = in.readInt();
        state = in.readInt();
        parentPath = in.readString();
        // Read with CREATOR to match writeTypedList. A null children list is written as a negative
        // length and comes back null.
        children = in.createTypedArrayList(CREATOR);
        itemsCount = in.readInt();
        filePath = in.readString();
        deviceName = in.readString();
        flags = in.readInt();
        pathIndexes = in.createIntArray();
        subIndexes = in.createIntArray();
    }

    public static final Creator<FileChild> CREATOR = new Creator<FileChild>() {
        @Override
        public FileChild createFromParcel(Parcel in) {
            return new FileChild(in);
        }

        @Override
        public FileChild[] newArray(int size) {
            return new FileChild[size];
        }
    };

    /**
     * Fills the name, relative path, size and item count from JSON, with missing numbers
     * defaulting to 0, and forces fileType to 17. fullPath is built from the base path and
     * filePath unless filePath has a .. segment, in which case fullPath is null. For example,
     * 'a/../b' gives null, while 'docs/x.txt' is passed to FileUtils.buildTargetPath.
     */
    public void parseJson(JSONObject obj, String path) {
        this.fileName = obj.optString("fileName");
        this.filePath = obj.optString("filePath");
        this.fileSize = obj.optLong("fileSize");
        this.itemsCount = obj.optInt("itemsCount", 0);
        this.fileType = 17;
        this.fullPath = hasParentSegment(filePath) ? null : FileUtils.buildTargetPath(path, filePath);
    }

    /**
     * Splits on both forward slashes and back slashes and matches whole segments only. So 'a..b'
     * and '...' pass, while '..\x' does not, and null counts as having no parent segment.
     */
    private static boolean hasParentSegment(String relativePath) {
        if (relativePath == null) {
            return false;
        }
        for (String segment : relativePath.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(fileName);
        dest.writeString(fullPath);
        dest.writeLong(fileSize);
        dest.writeLong(lastModified);
        dest.writeString(md5);
        dest.writeString(mimeType);
        dest.writeString(extension);
        dest.writeString(suffix);
        dest.writeString(displayName);
        dest.writeByte((byte) (isFolder ? 1 : 0));
        dest.writeString(thumbnail);
        dest.writeInt(fileType);
        dest.writeInt(state);
        dest.writeString(parentPath);
        dest.writeTypedList(children);
        dest.writeInt(itemsCount);
        dest.writeString(filePath);
        dest.writeString(deviceName);
        // this.flags writes the field. The flags parameter shadows that field; it holds the Parcel
        // write flags, which are not stored.
        dest.writeInt(this.flags);
        dest.writeIntArray(pathIndexes);
        dest.writeIntArray(subIndexes);
    }
}
