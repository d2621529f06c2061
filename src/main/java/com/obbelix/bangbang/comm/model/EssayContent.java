/*
 * Holds one piece of article text with its like count, like flag and favorite id, and passes it as
 * a Parcel; Clip carries lists of these. The Parcel constructor reads content, pFavNum, is_fav and
 * favId in the order writeToParcel writes them. The like count is kept as a string and turned into
 * a number by getNum.
 */
package com.obbelix.bangbang.comm.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 文章片段内容模型
 */
public class EssayContent implements Parcelable{
    public static final Parcelable.Creator<EssayContent> CREATOR = new Parcelable.Creator<EssayContent>() {

        /** 使用Parcel解析 **/
        @Override
        public EssayContent createFromParcel(Parcel source) {
            return new EssayContent(source);
        }

        /** 创建数组 **/
        @Override
        public EssayContent[] newArray(int size) {
            return new EssayContent[size];
        }
    };
    private String content;
    //喜欢数
    private String pFavNum;
    /**
     * 是否被喜爱
     */
    private int is_fav;
    /**
     * 收藏Id
     */
    private String favId;

    public EssayContent() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public EssayContent(Parcel source) {
        content = source.readString();
        pFavNum = source.readString();
        is_fav = source.readInt();
        favId = source.readString();
    }


    /**
     * Used by Clip(Clips) to wrap paragraph text; the count, flag and favorite id keep their
     * defaults.
     */
    public EssayContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public String getFavId() {
        return favId;
    }

    public int getIs_fav() {
        return is_fav;
    }

    /**
     * Null or empty gives 0; "12" gives 12. "1.5", "abc" or a value outside int range throws
     * NumberFormatException, which is caught, so the result stays 0.
     */
    public int getNum(){
        int num = 0;
        if (!TextUtils.isEmpty(pFavNum)){
            try {
                num =  Integer.parseInt(pFavNum);
            }catch (NumberFormatException e){
                // not a number: count stays 0
            }
        }
        return num;
    }

    public String getpFavNum() {
        return pFavNum;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFavId(String favId) {
        this.favId = favId;
    }

    public void setIs_fav(int is_fav) {
        this.is_fav = is_fav;
    }

    public void setpFavNum(String pFavNum) {
        this.pFavNum = pFavNum;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeString(content);
        dest.writeString(pFavNum);
        dest.writeInt(is_fav);
        dest.writeString(favId);
    }
}
