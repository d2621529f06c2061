/*
 * Paged list of exercises, with a source domain string, a total count and a page number. It is
 * carried as a Parcel, and each exercise in it is written through its own writeToParcel. The
 * annotation names the list field, with mode false.
 */
package com.obbelix.bangbang.guwen.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obbelix.anotation.ObbelixDecrypt;
import com.obbelix.bangbang.comm.model.BBObject;

import java.util.List;

/**
 * 古文练习列表
 */
@ObbelixDecrypt(value = "list", mode = {false})
public class ClassicalExerciseResponse extends BBObject implements Parcelable {

    public static final Parcelable.Creator<ClassicalExerciseResponse> CREATOR = new ClassicalExerciseResponseCreator();

    private String domain;

    private int total;

    private int page;
    private List<ClassicalExerciseBean> list;

    public ClassicalExerciseResponse() {
    }

    // The read order must mirror writeToParcel: domain, total, page, then the list. Reading the
    // list with the bean's class loader lets each stored item be rebuilt as a
    // ClassicalExerciseBean.
    ClassicalExerciseResponse(Parcel parcel) {
        domain = parcel.readString();
        total = parcel.readInt();
        page = parcel.readInt();
        list = parcel.readArrayList(ClassicalExerciseBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDomain() {
        return domain;
    }

    public List<ClassicalExerciseBean> getList() {
        return list;
    }

    public int getPage() {
        return page;
    }

    public int getTotal() {
        return total;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setList(List<ClassicalExerciseBean> list) {
        this.list = list;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(domain);
        dest.writeInt(total);
        dest.writeInt(page);
        // writeList writes each element by value, so each bean goes through its own Parcelable
        // writing. A null list is written as a null marker, and readArrayList turns it back into
        // null.
        dest.writeList(list);
    }
}
