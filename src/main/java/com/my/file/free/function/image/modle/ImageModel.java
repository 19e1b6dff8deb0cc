/*
 * Parcelable value holding an image's path, index, selected flag and last-modified time, so
 * instances can travel in Intents or Bundles and be rebuilt through CREATOR.
 */
package com.my.file.free.function.image.modle;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageModel implements Parcelable {
    public ImageModel(String path, int index, boolean selected, long lastModified) {
        this.path = path;
        this.index = index;
        this.selected = selected;
        this.lastModified = lastModified;
    }

    public String path;
    public int index;
    public boolean selected;
    public long lastModified;

    /**
     * Reads fields in exactly the order writeToParcel writes them (string, int, byte, long);
     * changing one side without the other shifts every later field.
     */
    protected ImageModel(Parcel in) {
        path = in.readString();
        index = in.readInt();
        selected = in.readByte() != 0;
        lastModified = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(index);
        // Parcel has no plain boolean writer used here, so the flag is stored as one byte, 1 or 0,
        // and the reading constructor treats any nonzero byte as true.
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeLong(lastModified);

    }

    public static final Parcelable.Creator<ImageModel> CREATOR = new Parcelable.Creator<ImageModel>() {
        public ImageModel createFromParcel(Parcel in) {
            return new ImageModel(in);
        }

        public ImageModel[] newArray(int size) {
            return new ImageModel[size];
        }
    };
}
