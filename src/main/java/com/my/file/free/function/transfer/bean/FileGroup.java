/*
 * A named group of FileChild entries that can be passed as a Parcelable, together with the
 * inherited type name, description and extra text. The children list is written with writeList and
 * read back with FileChild's class loader, so each element is rebuilt as a FileChild.
 */
package com.my.file.free.function.transfer.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FileGroup extends TransferBaseBean implements Parcelable {
    public String key;
    public String groupId;
    public String groupName;
    public List<FileChild> children = new ArrayList<>();

    public FileGroup() {
    }

    protected FileGroup(Parcel in) {
        key = in.readString();
        groupId = in.readString();
        groupName = in.readString();
        children = in.readArrayList(FileChild.class.getClassLoader());
        typeName = in.readString();
        description = in.readString();
        extra = in.readString();
    }

    public static final Creator<FileGroup> CREATOR = new Creator<FileGroup>() {
        @Override
        public FileGroup createFromParcel(Parcel in) {
            return new FileGroup(in);
        }

        @Override
        public FileGroup[] newArray(int size) {
            return new FileGroup[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(groupId);
        dest.writeString(groupName);
        dest.writeList(children);
        dest.writeString(typeName);
        dest.writeString(description);
        dest.writeString(extra);
    }

    /**
     * Prefixes the group id with picGroup, so groupId 42 gives picGroup42 and a null id gives
     * picGroupnull.
     */
    public String getPicGroupKey() {
        return "picGroup" + this.groupId;
    }
}
