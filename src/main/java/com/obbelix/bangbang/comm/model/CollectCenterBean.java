/*
 * Holds one collected knowledge-point record: point name, subject, content, domain, importance and
 * star flags, and creation time. It passes between components as a Parcel. The flags are stored as
 * ints, where only 1 means set.
 */
package com.obbelix.bangbang.comm.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obbelix.anotation.ObbelixDecrypt;

@ObbelixDecrypt(value = {"content", "domain"},mode={true, true})
public class CollectCenterBean extends BBObject implements Parcelable {
    private String pointName;
    private int beImportant;
    private long createTime;
    // Starts at 0, which means not starred.
    private int star = 0;
    private String content;
    private String domain;
    private String subject;

    public CollectCenterBean() {
    }

    /* 实现Parcelable解析 */
    public CollectCenterBean(Parcel source) {
        // Reads in the same order writeToParcel writes, so both must change together.
        pointName = source.readString();
        beImportant = source.readInt();
        createTime = source.readLong();
        star = source.readInt();
        content = source.readString();
        domain = source.readString();
        subject = source.readString();
    }

    public int getBeImportant() {
        return beImportant;
    }


    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }


    public String getDomain() {
        // Null or empty gives a fixed default address. writeToParcel sends the raw field, which
        // may still be null.
        return TextUtils.isEmpty(domain) ? "http://domain.example" : domain;
    }

    public String getPointName() {
        return pointName;
    }

    public int getStar() {
        return star;
    }

    public String getSubject() {
        return subject;
    }

    public boolean isImportant() {
        // Any value other than 1, such as 0, 2 or -1, counts as not important.
        return beImportant == 1;
    }

    public boolean isStar() {
        return star == 1;
    }

    public void setBeImportant(int beImportant) {
        this.beImportant = beImportant;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    // Maps true to 1 and false to 0 so isStar round-trips. The int overload below stores the value
    // as given, so 2 makes isStar false.
    public void setStar(boolean isStar) {
        star = isStar ? 1 : 0;
    }
    
    public void setStar(int star) {
        this.star = star;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /** 实现Parcelable接口, 对外提供一个Creator接口以实现解析 **/
    public static final Parcelable.Creator<CollectCenterBean> CREATOR = new Parcelable.Creator<CollectCenterBean>() {

        /** 使用Parcel解析 **/
        @Override
        public CollectCenterBean createFromParcel(Parcel source) {
            return new CollectCenterBean(source);
        }

        /** 创建数组 **/
        @Override
        public CollectCenterBean[] newArray(int size) {
            return new CollectCenterBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeString(pointName);
        dest.writeInt(beImportant);
        dest.writeLong(createTime);
        dest.writeInt(star);
        dest.writeString(content);
        dest.writeString(domain);
        dest.writeString(subject);
    }

}
