/*
 * Holds one recommended section's id, name, category list and tag list, and carries them between
 * pages as a Parcelable. writeToParcel writes the four fields, and CREATOR reads them back in the
 * same order into a fresh bean. CatTag's and ComposTag's own creators rebuild the two lists.
 */
package com.obbelix.bangbang.comp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obbelix.bangbang.comm.model.BBObject;

import java.util.List;

/**
 * A section that the composition main page recommends (writing skills "1", excellent essays "2",
 * English essays "6", materials "10"), with the categories and tags that its list filters by.
 */
public class CompositionItemBean extends BBObject implements Parcelable {
    private String id;
    private String name;
    private List<CatTag> catList;
    private List<ComposTag> tagList;

    /**
     * Reads in exactly the order writeToParcel wrote: two strings, then the CatTag list, then the
     * ComposTag list. Swapping any pair would misread the Parcel. A list written as null by
     * writeTypedList comes back null from createTypedArrayList.
     */
    public static final Parcelable.Creator<CompositionItemBean> CREATOR = new Parcelable.Creator<CompositionItemBean>() {
        @Override
        public CompositionItemBean createFromParcel(Parcel in) {
            CompositionItemBean bean = new CompositionItemBean();
            bean.id = in.readString();
            bean.name = in.readString();
            bean.catList = in.createTypedArrayList(CatTag.CREATOR);
            bean.tagList = in.createTypedArrayList(ComposTag.CREATOR);
            return bean;
        }

        @Override
        public CompositionItemBean[] newArray(int size) {
            return new CompositionItemBean[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<CatTag> getCatList() {
        return catList;
    }

    public List<ComposTag> getTagList() {
        return tagList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only these four fields travel through the Parcel. Any change here needs the same change, in
     * the same position, in CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeTypedList(catList);
        dest.writeTypedList(tagList);
    }
}
