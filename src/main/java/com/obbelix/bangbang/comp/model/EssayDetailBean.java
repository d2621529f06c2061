/*
 * Carries the detail of one composition fragment: title, author, school, grade, class, source,
 * read count and ids, plus its paragraphs, its tags and its share content. It implements
 * Parcelable, and the Parcel constructor must read the fourteen parcelled values in exactly the
 * order writeToParcel writes them. The nested ShareInfo, EssayTag and EssayParagraph values go
 * through their own parcel code. Several getters use underscore names, and getAuthor_from builds
 * one string from three fields.
 */
package com.obbelix.bangbang.comp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obbelix.anotation.ObbelixDecrypt;
import com.obbelix.bangbang.comm.model.BBObject;

import java.util.Arrays;
import java.util.List;

/**
 * classname：EssayDetailBean.java Description： 作文片段详情的实体类
 */
@ObbelixDecrypt("list")
public class EssayDetailBean extends BBObject implements Parcelable {
    /**
     * 收藏
     */
    private int isFav;
    /**
     * 点评
     */
    private String remark;
    /**
     * 阅读量
     */
    private int readNum;
    /**
     * title
     */
    private String title;
    /**
     * uid
     */
    private String uid;
    /**
     * articleId
     */
    private String articleId;
    /**
     * 作者
     */
    private String author;
    /**
     * 学校名称
     */
    private String schoolName;
    /**
     * 年级
     */
    private String grade;
    /**
     * 班级
     */
    private String className;
    /**
     * 来源
     */
    private String source;
    /**
     * sourceId
     */
    private String sourceId;
    /**
     * 作文的列表内容
     */
    private List<EssayParagraph> list;

    /**
     * 作文的标签
     */
    private List<EssayTag> tags;

    /**
     * 分享内容
     */
    private ShareInfo shareInfo = new ShareInfo();

    /**
     * Android looks up this public static field by name to rebuild an EssayDetailBean from a
     * Parcel.
     */
    public static final Parcelable.Creator<EssayDetailBean> CREATOR = new EssayDetailBeanCreator();

    /**
     * Leaves every field at its default except shareInfo, whose initializer sets an empty
     * ShareInfo, so getShareInfo is non-null here until setShareInfo replaces it.
     */
    public EssayDetailBean() {
    }

    /**
     * Reads title, articleId, remark, tags, paragraphs, author, schoolName, grade, className,
     * source, readNum, uid, sourceId and then shareInfo. Moving or adding a value on one side only
     * shifts every later read on the other.
     */
    public EssayDetailBean(Parcel in) {
        title = in.readString();
        articleId = in.readString();
        remark = in.readString();
        Parcelable[] tagPars = in.readParcelableArray(EssayTag.class.getClassLoader());
        if (tagPars != null) {
            // readParcelableArray yields a Parcelable[], and copying it through toArray into an
            // EssayTag[] gives the list its element type. Arrays.asList then wraps that array as a
            // fixed-size list, so add or remove on it throws UnsupportedOperationException.
            tags = Arrays.asList(Arrays.asList(tagPars).toArray(new EssayTag[tagPars.length]));
        }
        Parcelable[] ptagPars = in.readParcelableArray(EssayParagraph.class.getClassLoader());
        if (ptagPars != null) {
            // The paragraphs go through the same conversion and give the same fixed-size list.
            list = Arrays.asList(Arrays.asList(ptagPars).toArray(new EssayParagraph[ptagPars.length]));
        }
        author = in.readString();
        schoolName = in.readString();
        grade = in.readString();
        className = in.readString();
        source = in.readString();
        readNum = in.readInt();
        uid = in.readString();
        sourceId = in.readString();
        // Replaces the empty ShareInfo set by the field initializer, and is null here only if a
        // null was written.
        shareInfo = (ShareInfo) in.readParcelable(ShareInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Returns the same source field as getSource.
     */
    public String getAirtice_from() {
        return source;
    }

    /**
     * @return the articleId
     */
    public String getArticleId() {
        return articleId;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthor_from() {
        // Joins the three parts with no separator: for example "A" + "B" + "C" gives "ABC". A null
        // part shows up as the text "null".
        return schoolName + grade + className;
    }

    /**
     * @return the className
     */
    public String getClassName() {
        return className;
    }

    /**
     * @return the grade
     */
    public String getGrade() {
        return grade;
    }

    public int getIs_fav() {
        return isFav;
    }

    /**
     * @return the list
     */
    public List<EssayParagraph> getList() {
        return list;
    }

    public int getRead_num() {
        return readNum;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * @return the schoolName
     */
    public String getSchoolName() {
        return schoolName;
    }

    /**
     * @return the shareInfo
     */
    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    /**
     * @return the source
     */
    public String getSource() {
        return source;
    }

    /**
     * @return the sourceId
     */
    public String getSourceId() {
        return sourceId;
    }

    public List<EssayTag> getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public String getUid() {
        return uid;
    }

    /**
     * @param articleId the articleId to set
     */
    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    /**
     * @param author the author to set
     */
    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * @param className the className to set
     */
    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * @param grade the grade to set
     */
    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setIs_fav(int isFav) {
        this.isFav = isFav;
    }

    /**
     * @param list the list to set
     */
    public void setList(List<EssayParagraph> list) {
        this.list = list;
    }

    public void setRead_num(int readNum) {
        this.readNum = readNum;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * @param schoolName the schoolName to set
     */
    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    /**
     * @param shareInfo the shareInfo to set
     */
    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    /**
     * @param source the source to set
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * @param sourceId the sourceId to set
     */
    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setTags(List<EssayTag> tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @param uid the uid to set
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(articleId);
        dest.writeString(remark);
        // A null list is written as an empty array, so the reader always finds an array here, and
        // after a round trip the field holds an empty list instead of null.
        if (tags != null)
            dest.writeParcelableArray(tags.toArray(new EssayTag[tags.size()]), flags);
        else
            dest.writeParcelableArray(new EssayTag[0], flags);
        if (list != null)
            dest.writeParcelableArray(list.toArray(new EssayParagraph[list.size()]), flags);
        else
            dest.writeParcelableArray(new EssayParagraph[0], flags);
        dest.writeString(author);
        dest.writeString(schoolName);
        dest.writeString(grade);
        dest.writeString(className);
        dest.writeString(source);
        dest.writeInt(readNum);
        dest.writeString(uid);
        dest.writeString(sourceId);
        // ShareInfo writes its own fields through its writeToParcel, and the flags are passed on
        // unchanged.
        dest.writeParcelable(shareInfo, flags);
    }
}
