/*
 * Holds a named list of LockerItem entries that can be deep-copied and passed through a Parcel.
 * copy() and clone() build a new group with a copy of each item. The Parcel form is the name, an
 * item count, then each item in order, and the private constructor reads it back with a given or
 * default class loader.
 */
package com.my.file.free.function.applock.model.bean;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class LockerGroup implements Parcelable, Cloneable {
    /**
     * Starts as an empty list, but setItems can put any list here, including null, which copy and
     * writeToParcel both handle.
     */
    private List<LockerItem> items;
    private String name;

    public LockerGroup() {
        this.items = new ArrayList<LockerItem>();
    }

    public void addItem(LockerItem item) {
        this.items.add(item);
    }

    public void setItems(List<LockerItem> items) {
        this.items = items;
    }

    public List<LockerItem> getItems() {
        return this.items;
    }

    /**
     * Each item is copied through LockerItem.copy, so the lists are separate but the items still
     * share their ResolveInfo and ComponentName. A null list leaves the copy with its own empty
     * list.
     */
    public LockerGroup copy() {
        LockerGroup group = new LockerGroup();
        group.name = this.name;
        if (this.items != null) {
            List<LockerItem> tmpItems = new ArrayList<LockerItem>();
            for (LockerItem item : items) {
                tmpItems.add(item.copy());
            }
            group.setItems(tmpItems);
        }
        return group;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        // A null list is written as a count of 0, so reading it back gives an empty list rather
        // than null.
        if (this.items == null) {
            out.writeInt(0);
        } else {
            out.writeInt(this.items.size());
            for (LockerItem item : items) {
                out.writeParcelable(item, flags);
            }
        }
    }

    public static final Parcelable.Creator<LockerGroup> CREATOR = new ClassLoaderCreator<LockerGroup>() {
        @Override
        public LockerGroup createFromParcel(Parcel source) {
            // With no loader given, items are read with the class loader of LockerItem.
            return new LockerGroup(source, LockerItem.class.getClassLoader());
        }

        @Override
        public LockerGroup[] newArray(int size) {
            return new LockerGroup[size];
        }

        @Override
        public LockerGroup createFromParcel(Parcel in, ClassLoader loader) {
            return new LockerGroup(in, loader);
        }
    };

    /**
     * Reads the fields in the order writeToParcel wrote them: for two items that is name, 2, item,
     * item. A count of zero or less yields an empty list.
     */
    private LockerGroup(Parcel in, ClassLoader loader) {
        name = in.readString();
        items = new ArrayList<LockerItem>();
        int size = in.readInt();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                LockerItem item = in.readParcelable(loader);
                items.add(item);
            }
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
