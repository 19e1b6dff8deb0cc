/*
 * Snapshot of a presenter's flash state, made Parcelable so that it can be written into a Parcel,
 * for example inside an Intent or Bundle. The public constructor copies the five fields from
 * BaseFlashPresenter.FlashState. writeToParcel and the Parcel constructor then write and restore
 * those fields in one fixed order: three booleans as bytes, then two ints. Android uses CREATOR to
 * rebuild instances and arrays from a Parcel.
 */
package com.my.file.free.function.brightestflashlightpro.event;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.BaseFlashPresenter;

public class FlashStateEvent implements Parcelable {
    public static final Parcelable.Creator<FlashStateEvent> CREATOR = new Parcelable.Creator<FlashStateEvent>() {
        @Override
        public FlashStateEvent createFromParcel(Parcel source) {
            return new FlashStateEvent(source);
        }

        @Override
        public FlashStateEvent[] newArray(int size) {
            return new FlashStateEvent[size];
        }
    };
    public final boolean enabled;  //是否可用
    public final boolean lightOn;  //灯是否亮
    public final boolean blinkOn;  //频闪是否可用
    public final int descriptionCode; //描述
    public final int blinkLevel; //频率

    public FlashStateEvent(BaseFlashPresenter.FlashState flashState) {
        this.enabled = flashState.enabled;
        this.lightOn = flashState.lightOn;
        this.blinkOn = flashState.blinkOn;
        this.descriptionCode = flashState.descriptionCode;
        this.blinkLevel = flashState.blinkLevel;
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor exactly. Reordering one side without the
        // other makes every later value read from the wrong position.
        dest.writeByte(this.enabled ? (byte) 1 : 0);
        dest.writeByte(this.lightOn ? (byte) 1 : 0);
        dest.writeByte((byte) (this.blinkOn ? 1 : 0));
        dest.writeInt(this.descriptionCode);
        dest.writeInt(this.blinkLevel);
    }

    protected FlashStateEvent(Parcel in) {
        // Any non-zero byte reads as true, which mirrors the 1 and 0 written by writeToParcel.
        this.enabled = in.readByte() != 0;
        this.lightOn = in.readByte() != 0;
        this.blinkOn = in.readByte() != 0;
        this.descriptionCode = in.readInt();
        this.blinkLevel = in.readInt();
    }

    @Override
    public String toString() {
        return "FlashStateEvent{mIsEnable=" + this.enabled + ", mIsLightOn=" + this.lightOn + ", mIsBlinkOn=" + this.blinkOn + ", mDescriptionCode=" + this.descriptionCode + ", mBlinkLevel=" + this.blinkLevel + '}';
    }
}
