/*
 * Holds the text, image url, link and title to share. It flattens them into a Parcel in a fixed
 * order so it can travel inside parcelled beans such as EssayDetailBean.
 */
package com.obbelix.bangbang.comp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obbelix.bangbang.comm.model.BBObject;

/**
 * classname：ShareInfo 描述：分享内容实体类，实现了Parcelable接口
 */
public class ShareInfo extends BBObject implements Parcelable {

	/**
	 * 分享的内容
	 */
	private String content;
	/**
	 * 分享的图片URL
	 */
	private String img;
	/**
	 * 分享的分享链接
	 */
	private String url;
	/**
	 * 分享的标题
	 */
	private String title;

	/**
	 * Android reads this static field by name to rebuild a ShareInfo from a Parcel.
	 */
	public static final Parcelable.Creator<ShareInfo> CREATOR = new ShareInfoCreator();

	public ShareInfo() {
	}

    /**
     * Reads url, title, content and img in that order, which is the order writeToParcel uses
     * rather than the declaration order, so the two methods must change together.
     */
    public ShareInfo(Parcel in) {
        url = in.readString();
        title = in.readString();
        content = in.readString();
        img = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getContent() {
		return content;
	}

	public String getImg() {
		return img;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(img);
	}
}
