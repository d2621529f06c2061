/*
 * Holds one saved clip of an article, either the whole article or a paragraph, with its text
 * pieces as a list of EssayContent. It moves as a Parcel or by Java serialization. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, with the list between
 * pid and createTime, so any change must be made on both sides. Clips sort newest first, and two
 * clips are equal when they share a non-null articleId and the same pid.
 */
package com.obbelix.bangbang.comm.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("serial")
public class Clip implements Parcelable, Serializable,Comparable<Clip> {
	/** 整篇 **/
	public static final int TYPE_ARTICLE = 1;
	/** 段落 **/
	public static final int TYPE_PARAGRAPH = 2;
	private String articleId;
	private String favId;
	private String title;
	private String summary;
	private int type;
	private int source; 
	private int pid;
	private long createTime;
	private List<EssayContent> list;

	public Clip() {
	}

	public Clip(Parcel source) {
		articleId = source.readString();
		favId = source.readString();
		title = source.readString();
		summary = source.readString();
		type = source.readInt();
		this.source = source.readInt();
		pid = source.readInt();

		Parcelable[] pars = source.readParcelableArray(EssayContent.class
				.getClassLoader());
		// writeToParcel writes an empty array in place of a null list, so a clip that came through
		// a Parcel gets an empty list, not null.
		if (pars != null) {
			List<Parcelable> cs = Arrays.asList(pars);
			// Copies the elements into a typed EssayContent array. Arrays.asList then gives a
			// fixed-size list, so add or remove on it throws UnsupportedOperationException.
			Object oa = cs.toArray(new EssayContent[pars.length]);
			this.list = Arrays.asList((EssayContent[]) oa);
		}

		createTime = source.readLong();
	}

    /**
     * Builds a paragraph clip holding one EssayContent. pid is the article index plus one, so
     * index 0 gives pid 1; favId, summary and source keep their defaults.
     */
    public Clip(Clips clips) {
        this.articleId = clips.getArticleId();
        this.createTime = clips.getCreateTime();

        List<EssayContent> list = new ArrayList<EssayContent>();
        list.add(new EssayContent(clips.getContent()));
        this.list = list;
        this.pid = clips.getArticleIndex()+1;
        this.title = clips.getArticleTitle();
        type = TYPE_PARAGRAPH;
    }

	@Override
	public int compareTo(Clip other) {
		// Descending by time: createTime 200 against 100 gives -1, so the newer clip comes first.
		// A null argument also sorts after this clip.
		if(other == null || createTime > other.createTime){
			return -1;
		}else if(createTime < other.createTime){
			return 1;
		}
		return 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o == null) return false;
		Clip other = (Clip) o;
		// Without an articleId, equality falls back to identity.
		if(articleId != null && articleId.equals(other.getArticleId()) && pid == other.pid)
			return true;
		
		return super.equals(o);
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

	public List<EssayContent> getList() {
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
		// Equal clips share articleId and pid, so they hash alike. Every clip with pid 0 hashes to
		// 0.
		return articleId == null ? super.hashCode() : pid * articleId.hashCode();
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

	public void setList(List<EssayContent> list) {
		this.list = list;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public void setSource(int s) {
		source = s;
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

	public static final Creator<Clip> CREATOR = new Creator<Clip>() {

		@Override
		public Clip createFromParcel(Parcel source) {
			return new Clip(source);
		}

		@Override
		public Clip[] newArray(int size) {
			return new Clip[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(articleId);
		dest.writeString(favId);
		dest.writeString(title);
		dest.writeString(summary);
		dest.writeInt(type);
		dest.writeInt(source);
		dest.writeInt(pid);
		
		// A null list is sent as an empty array, so the reader always finds an array at this
		// point.
		if (list != null) {
			EssayContent[] ss = list
					.toArray(new EssayContent[list.size()]);
			dest.writeParcelableArray(ss,
					flags);
		} else {
			EssayContent[] ss = new EssayContent[0];
			dest.writeParcelableArray(ss,
					flags);
		}
		dest.writeLong(createTime);
	}
}
