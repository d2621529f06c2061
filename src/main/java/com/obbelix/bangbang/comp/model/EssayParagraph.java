/*
 * Holds one paragraph's text, its saved count as a string, an is_fav int and a favId, and can
 * travel both as a Parcelable and through Java serialization. The Parcel constructor reads the
 * four fields in the order writeToParcel writes them. The String constructor sets only the text,
 * leaving pFavNum and favId null and is_fav 0.
 */
package com.obbelix.bangbang.comp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One paragraph of an essay: its text, how many saved it, and whether (and under which favId)
 * the user has saved it.
 */
public class EssayParagraph implements Parcelable, Serializable {
    /**
     * Kept fixed so serialized paragraphs still read back after the class is recompiled. Changing
     * it makes forms serialized before unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String content;
    private String pFavNum;
    private int is_fav;
    private String favId;

    public static final Parcelable.Creator<EssayParagraph> CREATOR = new Parcelable.Creator<EssayParagraph>() {
        @Override
        public EssayParagraph createFromParcel(Parcel in) {
            return new EssayParagraph(in);
        }

        @Override
        public EssayParagraph[] newArray(int size) {
            return new EssayParagraph[size];
        }
    };

    public EssayParagraph() {
    }

    public EssayParagraph(String content) {
        this.content = content;
    }

    /**
     * Package-private, so CREATOR is the way in from outside. The order string, string, int,
     * string must match writeToParcel.
     */
    EssayParagraph(Parcel in) {
        content = in.readString();
        pFavNum = in.readString();
        is_fav = in.readInt();
        favId = in.readString();
    }

    public String getContent() {
        return content;
    }

    public String getpFavNum() {
        return pFavNum;
    }

    public int getIs_fav() {
        return is_fav;
    }

    public String getFavId() {
        return favId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(pFavNum);
        dest.writeInt(is_fav);
        dest.writeString(favId);
    }
}
