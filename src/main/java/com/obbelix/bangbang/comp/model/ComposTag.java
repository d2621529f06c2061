/*
 * Holds a tags string that can cross a Parcel; getTags never returns null.
 */
package com.obbelix.bangbang.comp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obbelix.bangbang.comm.model.BBObject;

public class ComposTag extends BBObject implements Parcelable {
	private String tags;

	public int describeContents() {
		return 0;
	}

	public String getTags() {
		// Null and empty both come back as "", so callers need no null check.
		return TextUtils.isEmpty(this.tags) ? "" : this.tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	/**
	 * Writes the one string that the Parcel constructor reads back; change both together.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.tags);
	}

	public ComposTag() {
	}

	public ComposTag(Parcel in) {
		this.tags = in.readString();
	}

	public static final Parcelable.Creator<ComposTag> CREATOR = new ComposTagCreator();
}
