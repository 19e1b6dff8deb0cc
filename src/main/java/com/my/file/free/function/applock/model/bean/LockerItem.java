/*
 * Describes one app entry by package name and component, with a label loaded lazily from its
 * ResolveInfo, an optional summary and a checked flag. Items can be copied, written to a Parcel
 * and read back in the same field order, or stored as a flattened component name in ContentValues.
 * Two items with the same non-null package name are equal and hash alike, so collections treat
 * them as one app whatever their component.
 */
package com.my.file.free.function.applock.model.bean;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.pm.ResolveInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import unnamed.PackageManagerProvider;

public class LockerItem implements Parcelable {

	private String label;
	private ResolveInfo resolveInfo;
	public String packageName = null;
	public ComponentName component;
	public String summary;
	public boolean checked = false;

	public LockerItem() {

	}

	public String getLabel() {
		// The label is loaded from the ResolveInfo only when no label is set, then cached. With
		// neither a label nor a ResolveInfo, the stored label is returned as is, which may be
		// null.
		if (TextUtils.isEmpty(this.label) && this.resolveInfo != null) {
			this.label = resolveInfo.loadLabel(PackageManagerProvider.getInstance().getPackageManager()).toString();
		}
		return this.label;
	}

	public void setResolveInfo(ResolveInfo info) {
		this.resolveInfo = info;
	}

	public void setPackageAndClass(String packageName, String className) {
		this.component = new ComponentName(packageName, className);
		this.packageName = packageName;
	}

	/**
	 * Package and class come from the activity info, so info needs a non-null activityInfo; the
	 * ResolveInfo itself is not stored here.
	 */
	public void fromResolveInfo(ResolveInfo info) {
		setPackageAndClass(info.activityInfo.packageName, info.activityInfo.name);
	}

	public String getPackageName() {
		return packageName;
	}

	/**
	 * Both known types write the same componentname key, and any other type leaves values
	 * untouched. component must be set first, since flatten calls a method on it.
	 */
	public void writeToValues(ContentValues values, String type) {
		if ("applock_sense_item".equals(type)) {
			values.put("componentname", flatten(this.component));
		} else if ("applock_locker".equals(type)) {
			values.put("componentname", flatten(this.component));
		}
	}

	public static String flatten(ComponentName cn) {
		return cn.flattenToString();
	}

	/**
	 * A shallow copy: the new item shares the same ResolveInfo and ComponentName objects.
	 */
	protected LockerItem copy() {
		LockerItem itm = new LockerItem();
		itm.setResolveInfo(this.resolveInfo);
		itm.label = this.label;
		itm.summary = this.summary;
		itm.checked = this.checked;
		itm.component = this.component;
		itm.packageName = this.packageName;
		return itm;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor reads these six fields back in exactly this order, so a change on
		// one side needs the same change on the other.
		dest.writeString(this.label);
		dest.writeString(this.summary);
		dest.writeParcelable(this.resolveInfo, 0);
		dest.writeByte((byte) (this.checked ? 1 : 0));
		dest.writeParcelable(this.component, 0);
		dest.writeString(this.packageName);
	}

	protected LockerItem(Parcel in) {
		this.label = in.readString();
		this.summary = in.readString();
		this.resolveInfo = in.readParcelable(ResolveInfo.class.getClassLoader());
		this.checked = in.readByte() != 0;
		this.component = in.readParcelable(ComponentName.class.getClassLoader());
		this.packageName = in.readString();
	}

	public static final Parcelable.Creator<LockerItem> CREATOR = new Parcelable.Creator<LockerItem>() {
		@Override
		public LockerItem createFromParcel(Parcel source) {
			return new LockerItem(source);
		}

		@Override
		public LockerItem[] newArray(int size) {
			return new LockerItem[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}

		if (o instanceof LockerItem) {
			// When either package name is null, the check falls through to Object.equals, which is
			// identity.
			LockerItem it = (LockerItem) o;
			if (getPackageName() != null
					&& it.getPackageName() != null
					&& getPackageName().equals(it.getPackageName())) {
				return true;
			}
		}

		return super.equals(o);
	}

	@Override
	public int hashCode() {
		// Must agree with equals(): same package name, same hash; otherwise identity.
		if (getPackageName() != null) {
			return getPackageName().hashCode();
		}
		return super.hashCode();
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return copy();
	}
}
