/*
 * Represents a saved article or paragraph clip that can travel by Parcel or Java serialization and
 * sorts newest first. It is built empty, from a Parcel, or from a Clips entry, which becomes a
 * one-paragraph clip. writeToParcel and the Parcel constructor must keep the same field order, and
 * equality rests on articleId plus pid.
 */
package com.obbelix.bangbang.comp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 备注：收藏文章
 * 
 */
public class Clip implements Parcelable, Serializable, Comparable<Clip> {
	private String articleId;
	private String favId;
	private String title;
	private String summary;
	private int type;// 1 文章 2 段落
	private int source;// 收藏的来源
	private int pid;
	private List<EssayParagraph> list;
	private long createTime;

	public static final int TYPE_ARTICLE = 1;
	public static final int TYPE_PARAGRAPH = 2;

	public Clip() {
		super();
	}

	public Clip(Parcel source) {
		this.articleId = source.readString();
		this.favId = source.readString();
		this.title = source.readString();
		this.summary = source.readString();
		this.type = source.readInt();
		this.source = source.readInt();
		this.pid = source.readInt();
		// A null list was written as an empty array, so it comes back as an empty list.
		// Arrays.asList gives a fixed-size list, so add or remove on it throws
		// UnsupportedOperationException.
		Parcelable[] tmpArray = source
				.readParcelableArray(EssayParagraph.class.getClassLoader());
		if (tmpArray != null) {
			this.list = Arrays
					.asList(Arrays.asList(tmpArray).toArray(
							new EssayParagraph[tmpArray.length]));
		}
		this.createTime = source.readLong();
	}

	/**
	 * Makes a paragraph clip: the content becomes the one paragraph and pid is the index plus one,
	 * so index 0 gives pid 1. favId, summary and source keep their defaults.
	 */
	public Clip(Clips clips) {
		articleId = clips.getArticleId();
		createTime = clips.getCreateTime();
		List<EssayParagraph> tmpList = new ArrayList<EssayParagraph>();
		tmpList.add(new EssayParagraph(clips.getContent()));
		list = tmpList;
		pid = clips.getArticleIndex() + 1;
		title = clips.getArticleTitle();
		type = 2;
	}

	/**
	 * Newest first: if this createTime is 100 and the other is 200 it returns 1. Equal times give
	 * 0, and a newer time or a null argument gives -1.
	 */
	public int compareTo(Clip clip) {
		if (clip != null && createTime <= clip.createTime) {
			return createTime < clip.createTime ? 1 : 0;
		} else {
			return -1;
		}
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * equals方法<br>
	 * -判断两个对象是否相等
	 * 
	 * @param o
	 *            -需要比较的对象
	 * @return -如果相等返回true，否则返回false
	 * 
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		} else {
			Clip p = (Clip) o;
			// Clips are equal when articleId is non-null and equal and pid matches; otherwise
			// super.equals decides by object identity.
			if (articleId == null || !articleId.equals(p.getArticleId())
					|| pid != p.pid) {
				return super.equals(o);
			}
			return true;
		}
	}

	public String getArticleId() {
		return articleId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getFavId() {
		return favId;
	}

	public List<EssayParagraph> getList() {
		return list;
	}

	public int getPid() {
		return pid;
	}

	public int getSource() {
		return source;
	}

	public String getSummary() {
		return summary;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	@Override
	public int hashCode() {
		// An articleId hash of 5 with pid 3 gives 15; equal clips share articleId and pid, so they
		// get the same hash.
		return articleId == null ? super.hashCode() : articleId.hashCode() * pid;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setFavId(String favId) {
		this.favId = favId;
	}

	public void setList(List<EssayParagraph> list) {
		this.list = list;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.articleId);
		dest.writeString(this.favId);
		dest.writeString(this.title);
		dest.writeString(this.summary);
		dest.writeInt(this.type);
		dest.writeInt(this.source);
		dest.writeInt(this.pid);
		// Null is written as an empty array so that the reader finds an array at this position.
		if (this.list != null) {
			EssayParagraph[] tmpArray = this.list
					.toArray(new EssayParagraph[this.list.size()]);
			dest.writeParcelableArray(tmpArray, flags);
		} else {
			EssayParagraph[] tmpArray = new EssayParagraph[0];
			dest.writeParcelableArray(tmpArray, flags);
		}
		dest.writeLong(this.createTime);
	}

	public static final Creator<Clip> CREATOR = new ClipCreator();
}
