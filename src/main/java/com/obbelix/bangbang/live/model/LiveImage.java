/*
 * Holds one question item, which is either a picture (file id and local path) or a text stem (id,
 * wording and category), along with a status code that tracks upload or download progress. The two
 * value constructors set the type to QUESTION_TYPE_IMG or QUESTION_TYPE_TEXT and fill only their
 * own fields, leaving the others null. The object can pass between Android components as a
 * Parcelable, and writeToParcel and the Parcel constructor must keep the same field order. It is
 * also Java Serializable, and an attached UploadImageTask travels inside the parcel through Java
 * serialization.
 */
package com.obbelix.bangbang.live.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obbelix.bangbang.comm.model.UploadImageTask;

import java.io.Serializable;

/**
 * @Describe 图片实体类.
 */

public class LiveImage implements Parcelable, Serializable {

    //上传成功
    public static final int UPLOAD_SUCCESS = 0;
    //上传失败
    public static final int UPLOAD_FAILE = 1;
    //上传中
    public static final int UPLOAD_ING = 2;
    //上传失败，是由于后台返回异常
    public static final int UPLOAD_EXCEPTION = 3;
    //下载中
    public static final int DOWNLOAD_ING = 4;
    //下载失败
    public static final int DOWNLOAD_FAILE = 5;
    //下载成功
    public static final int DOWNLOAD_SUCCESS = 6;
    // 文字类型
    public static final int QUESTION_TYPE_TEXT = 10;
    //　图片类型
    public static final int QUESTION_TYPE_IMG = 11;

    /**
     * QUESTION_TYPE_TEXT-文字QUESTION_TYPE_IMG-图片
     */
    private int type;
    /**
     * 图片id
     */
    private String fid;
    /**
     * 图片路径
     */
    private String imgPath;
    /**
     * 文字ID
     */
    private String aid;
    /**
     * 文字题干
     */
    private String question;
    /**
     * 文字分类
     */
    private String domain;
    /**
     * 上传时上传状态，下载时是下载状态
     */
    private int status;

    /**
     * Upload job linked to this item. It is written into the parcel with writeSerializable, so
     * UploadImageTask has to be Serializable, and it stays null until setUploadTask is called.
     */
    private UploadImageTask uploadTask;

    /**
     * Leaves type and status at 0, so until they are set, getType matches neither question type
     * constant and getStatus equals UPLOAD_SUCCESS.
     */
    public LiveImage() {

    }

    /**
     * 图片
     */
    public LiveImage(String fid, String imgPath, int status) {
        // Sets the type to image, and aid, question and domain stay null.
        this.type = QUESTION_TYPE_IMG;
        this.fid = fid;
        this.imgPath = imgPath;
        this.status = status;
    }

    /**
     * 文字
     */
    public LiveImage(String aid, String question, String domain, int status) {
        // Sets the type to text, and fid and imgPath stay null.
        this.type = QUESTION_TYPE_TEXT;
        this.aid = aid;
        this.question = question;
        this.domain = domain;
        this.status = status;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering a field or adding
     * one means changing both methods together, or values land in the wrong fields.
     */
    protected LiveImage(Parcel in) {
        type = in.readInt();
        fid = in.readString();
        imgPath = in.readString();
        aid = in.readString();
        question = in.readString();
        domain = in.readString();
        status = in.readInt();
        uploadTask = (UploadImageTask) in.readSerializable();
    }

    /**
     * Android finds this static CREATOR field by name when it rebuilds instances from a parcel.
     */
    public static final Parcelable.Creator<LiveImage> CREATOR
            = new LiveImageCreator();

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is type, fid, imgPath, aid, question, domain, status, uploadTask, and the
        // strings a constructor left unset go through as null.
        dest.writeInt(type);
        dest.writeString(fid);
        dest.writeString(imgPath);
        dest.writeString(aid);
        dest.writeString(question);
        dest.writeString(domain);
        dest.writeInt(status);
        dest.writeSerializable(uploadTask);
    }

    /**
     * 获取题目ID
     *
     * @return
     */
    public String getAid() {
        return aid;
    }

    /**
     * 获取题目分类
     *
     * @return
     */
    public String getDomain() {
        return domain;
    }

    /**
     * 获取图片ID
     *
     * @return
     */
    public String getFid() {
        return fid;
    }

    /**
     * 获取图片路径
     *
     * @return
     */
    public String getImgPath() {
        return imgPath;
    }

    /**
     * 获取题目内容文字
     *
     * @return
     */
    public String getQuestion() {
        return question;
    }

    /**
     * 获取上传状态
     *
     * @return
     */
    public int getStatus() {
        return status;
    }

    /**
     * 获取类型
     *
     * @return
     */
    public int getType() {
        return type;
    }

    public UploadImageTask getUploadTask() {
        return uploadTask;
    }

    /**
     * 设置题目ID
     *
     * @param aid
     */
    public void setAid(String aid) {
        this.aid = aid;
    }

    /**
     * 设置题目分类
     *
     * @param domain
     */
    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * 设置图片id
     *
     * @param fid
     */
    public void setFid(String fid) {
        this.fid = fid;
    }

    /**
     * 设置图片路径
     *
     * @param imgPath
     */
    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    /**
     * 设置题目内容文字
     *
     * @param question
     */
    public void setQuestion(String question) {
        this.question = question;
    }

    /**
     * 设置上传状态
     *
     * @param status
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 设置类型
     *
     * @param type
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setUploadTask(UploadImageTask uploadTask) {
        this.uploadTask = uploadTask;
    }


    /**
     * Delegates to the Parcel constructor, and newArray only allocates an array of nulls of the
     * requested size.
     */
    private static class LiveImageCreator implements Parcelable.Creator<LiveImage> {
        @Override
        public LiveImage createFromParcel(Parcel in) {
            return new LiveImage(in);
        }

        @Override
        public LiveImage[] newArray(int size) {
            return new LiveImage[size];
        }
    }
}
