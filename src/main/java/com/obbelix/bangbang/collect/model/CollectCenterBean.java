/*
 * Holds one collected point (subject, point name, importance and star flags, creation time,
 * content and domain) so it can be passed between components as a Parcelable. The parcel
 * constructor reads the fields in the same fixed order that writeToParcel writes them, so the two
 * must change together. getDomain substitutes a default whenever no domain is stored.
 */
package com.obbelix.bangbang.collect.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obbelix.anotation.ObbelixDecrypt;
import com.obbelix.bangbang.comm.model.BBObject;

/**
 * Only content and domain are listed in the annotation, both mode flags true; subject, pointName
 * and the numeric fields are not listed.
 */
@ObbelixDecrypt(mode = {true, true}, value = { "content",
        "domain" })
public class CollectCenterBean extends BBObject implements Parcelable {
    private String subject;
    private String pointName;
    private int beImportant; // 是否重要 0表示非重要
    private long createTime;
    private int star = 0;
    private String content;
    private String domain;

    public CollectCenterBean() {
    }

    // Reads in exactly the order writeToParcel writes, with subject last on both sides; a new
    // field must be appended at the same position in both methods, or every later field is read as
    // the wrong value.
    public CollectCenterBean(Parcel source) {
        this.pointName = source.readString();
        this.beImportant = source.readInt();
        this.createTime = source.readLong();
        this.star = source.readInt();
        this.content = source.readString();
        this.domain = source.readString();
        this.subject = source.readString();
    }

    public static final Creator<CollectCenterBean> CREATOR = new Creator<CollectCenterBean>() {
        @Override
        public CollectCenterBean createFromParcel(Parcel source) {
            return new CollectCenterBean(source);
        }

        @Override
        public CollectCenterBean[] newArray(int size) {
            return new CollectCenterBean[size];
        }
    };

    public String getPointName() {
        return pointName;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    // Only the exact value 1 counts as important; 0, 2 or any other value returns false.
    public boolean isImportant() {
        return beImportant == 1;
    }

    public int getBeImportant() {
        return beImportant;
    }

    public void setBeImportant(int beImportant) {
        this.beImportant = beImportant;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getStar() {
        return star;
    }

    // Same rule as importance: only 1 is starred, so a value of 2 stored through setStar(int)
    // reads as not starred.
    public boolean isStar() {
        return this.star == 1;
    }

    public void setStar(int star) {
        this.star = star;
    }

    // Normalises to 1 or 0, while the int overload stores whatever it is given unchecked.
    public void setStar(boolean star) {
        this.star = star ? 1 : 0;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    // A null or empty domain returns a fixed default URL, so this getter never yields null, even
    // though setDomain(null) is kept as null and written to the parcel as null.
    public String getDomain() {
        return TextUtils.isEmpty(domain) ? "http://collect.example" : domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the read order in the Parcel constructor field for field.
        dest.writeString(this.pointName);
        dest.writeInt(this.beImportant);
        dest.writeLong(this.createTime);
        dest.writeInt(this.star);
        dest.writeString(this.content);
        dest.writeString(this.domain);
        dest.writeString(subject);
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
