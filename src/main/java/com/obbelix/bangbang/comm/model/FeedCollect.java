/*
 * Holds one collected question with its answer, the answerer's profile, a rating, and
 * knowledge-point and teacher details, as a bean with plain getters and setters. An instance can
 * cross Android component boundaries as a Parcelable, or go through Java serialization, which
 * writes every non-transient field. On the Parcel path, writeToParcel writes the fields and
 * CREATOR rebuilds them through the protected Parcel constructor. Both sides must handle the same
 * fields in the same order and with the same types, so any new field has to be added to both
 * methods at matching positions.
 */
package com.obbelix.bangbang.comm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obbelix.anotation.ObbelixDecrypt;

import java.io.Serializable;

/**
 * 收藏的问题
 */
@ObbelixDecrypt(value = {"question", "answer", "pointName", "pointSubjectName"}, mode = {true, true, true, true})
public class FeedCollect extends BBObject implements Parcelable, Serializable {
    // Collected question entry. The fields question, answer, pointName and pointSubjectName are
    // the ones named in the class's ObbelixDecrypt annotation, each with mode true.
    private String favId;//收藏ID
    private String fid;//问题ID
    private String aid;//答案ID

    private String img;//问题图片
    private String question;//问题描述
    private String answer;//答案描述
    private String avatar;//解答者头像
    private String nickName;//昵称
    private String domain;//科目
    private String subject;
    private String sid;

    public String getAid() {
        return aid;
    }

    public String getAnswer() {
        return answer;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getClzcLiterId() {
        return clzcLiterId;
    }

    public String getClzcLiterTitle() {
        return clzcLiterTitle;
    }

    public String getCommentImg() {
        return commentImg;
    }

    public String getCommentText() {
        return commentText;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDomain() {
        return domain;
    }

    public String getFavId() {
        return favId;
    }

    public String getFid() {
        return fid;
    }

    public String getImg() {
        return img;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPointName() {
        return pointName;
    }

    public String getPointSubjectName() {
        return pointSubjectName;
    }

    public String getQuestion() {
        return question;
    }

    public String getSid() {
        return sid;
    }

    public int getStar() {
        return star;
    }

    public String getSubject() {
        return subject;
    }

    public int getType() {
        return type;
    }

    public boolean isLivable() {
        return livable;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setClzcLiterId(String clzcLiterId) {
        this.clzcLiterId = clzcLiterId;
    }

    public void setClzcLiterTitle(String clzcLiterTitle) {
        this.clzcLiterTitle = clzcLiterTitle;
    }

    public void setCommentImg(String commentImg) {
        this.commentImg = commentImg;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setFavId(String favId) {
        this.favId = favId;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setLivable(boolean livable) {
        this.livable = livable;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    public void setPointSubjectName(String pointSubjectName) {
        this.pointSubjectName = pointSubjectName;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setType(int type) {
        this.type = type;
    }

    private String commentImg;//解答者评论图片

    private String commentText;//解答者评论

    private int star;//星级评分

    // No getter or setter exists for extra, so its value only moves through the Parcel and
    // serialization paths.
    private String extra;//备用

    private long createTime;//创建时间

    private int type;
    // In a Parcel this flag is a single byte, written as 1 or 0, and any nonzero byte reads back
    // as true.
    private boolean livable;//是否可提问

    private String clzcLiterId;//先贤老师ID

    private String clzcLiterTitle;//先贤标题

    private String pointName;//知识点名称

    private String pointSubjectName;//知识点科目名称


    // Leaves every field at its default (null, 0 or false) until the setters fill it.
    public FeedCollect() {
    }

    // Reads the fields in exactly the order writeToParcel writes them, with matching types. If one
    // read were misplaced, for example readInt where a long was written, every later field would
    // be read from the wrong bytes.
    protected FeedCollect(Parcel in) {
        favId = in.readString();
        fid = in.readString();
        sid = in.readString();
        extra = in.readString();
        aid = in.readString();
        createTime = in.readLong();
        img = in.readString();
        type = in.readInt();
        question = in.readString();
        answer = in.readString();
        subject = in.readString();
        domain = in.readString();
        commentImg = in.readString();
        commentText = in.readString();
        avatar = in.readString();
        nickName = in.readString();
        star = in.readInt();
        // Turns the byte written for livable back into a boolean: 1 gives true, 0 gives false.
        livable = in.readByte() != 0;
        clzcLiterId = in.readString();
        clzcLiterTitle = in.readString();
        pointName = in.readString();
        pointSubjectName = in.readString();
    }

    // Parcelable requires this static field to recreate objects. createFromParcel delegates to the
    // protected constructor, and newArray returns an array of the requested size filled with
    // nulls.
    public static final Creator<FeedCollect> CREATOR = new Creator<FeedCollect>() {
        @Override
        public FeedCollect createFromParcel(Parcel in) {
            return new FeedCollect(in);
        }

        @Override
        public FeedCollect[] newArray(int size) {
            return new FeedCollect[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order: favId, fid, sid, extra, aid, createTime, img, type, question, answer,
        // subject, domain, commentImg, commentText, avatar, nickName, star, livable, clzcLiterId,
        // clzcLiterTitle, pointName, pointSubjectName. The constructor relies on this sequence.
        dest.writeString(favId);
        dest.writeString(fid);
        dest.writeString(sid);
        dest.writeString(extra);
        dest.writeString(aid);
        dest.writeLong(createTime);
        dest.writeString(img);
        dest.writeInt(type);
        dest.writeString(question);
        dest.writeString(answer);
        dest.writeString(subject);
        dest.writeString(domain);
        dest.writeString(commentImg);
        dest.writeString(commentText);
        dest.writeString(avatar);
        dest.writeString(nickName);
        dest.writeInt(star);
        // A boolean is stored as one byte so that the constructor's readByte() != 0 can restore
        // it.
        dest.writeByte((byte) (livable ? 1 : 0));
        dest.writeString(clzcLiterId);
        dest.writeString(clzcLiterTitle);
        dest.writeString(pointName);
        dest.writeString(pointSubjectName);
    }
}
