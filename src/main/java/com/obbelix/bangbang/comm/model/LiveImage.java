/*
 * Describes one item of a live question: either an image (QUESTION_TYPE_IMG, with fid and imgPath)
 * or text (QUESTION_TYPE_TEXT, with aid, question and domain). Each item carries a status taken
 * from the upload and download constants. The two public constructors pick the type and fill only
 * the fields of that kind, leaving the others null. For parceling, each field is written in a
 * fixed order that the Parcel constructor reads back, and the class can also go through Java
 * serialization.
 */
package com.obbelix.bangbang.comm.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class LiveImage implements Parcelable, Serializable {
    public static final int QUESTION_TYPE_TEXT = 10;
    public static final int QUESTION_TYPE_IMG = 11;


    /**
     * Upload states use 0 to 3 and download states 4 to 6, so one status field can hold either
     * kind without overlap. UPLOAD_SUCCESS is 0, which is also the value a no-arg instance starts
     * with.
     */
    public static final int UPLOAD_FAILE = 1;
    public static final int UPLOAD_SUCCESS = 0;
    public static final int UPLOAD_ING = 2;
    public static final int UPLOAD_EXCEPTION = 3;
    //-----------------下载概念------------------------
    public static final int DOWNLOAD_ING = 4;
    public static final int DOWNLOAD_FAILE = 5;
    public static final int DOWNLOAD_SUCCESS = 6;

    /**
     * Starts at 0 under the no-arg constructor, which matches neither QUESTION_TYPE_TEXT (10) nor
     * QUESTION_TYPE_IMG (11) until setType is called.
     */
    private int type;

    private String fid;

    private String imgPath;
    //文字
    private String aid;
    private String question;

    private String domain;

    private int status;

    /**
     * Parceled with writeSerializable, so UploadImageTask has to implement Serializable for
     * writeToParcel to compile.
     */
    private UploadImageTask uploadTask;

    public LiveImage() {
    }

    /**
     * Image constructor, used by LiveFeedResponse.getLiveImageList; aid, question and domain stay
     * null.
     */
    public LiveImage(String fid, String imgPath, int status) {
        this.type = QUESTION_TYPE_IMG;

        this.fid = fid;
        this.imgPath = imgPath;
        this.status = status;
    }

    /**
     * Text constructor; fid and imgPath stay null.
     */
    public LiveImage(String aid, String question, String domain, int status) {
        this.type = QUESTION_TYPE_TEXT;

        this.aid = aid;
        this.question = question;
        this.domain = domain;
        this.status = status;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public UploadImageTask getUploadTask() {
        return uploadTask;
    }

    public void setUploadTask(UploadImageTask uploadTask) {
        this.uploadTask = uploadTask;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order type, fid, imgPath, aid, question, domain, status, uploadTask must match the
        // Parcel constructor below.
        dest.writeInt(this.type);
        dest.writeString(this.fid);
        dest.writeString(this.imgPath);
        dest.writeString(this.aid);
        dest.writeString(this.question);
        dest.writeString(this.domain);
        dest.writeInt(this.status);
        dest.writeSerializable(this.uploadTask);
    }

    protected LiveImage(Parcel in) {
        this.type = in.readInt();
        this.fid = in.readString();
        this.imgPath = in.readString();
        this.aid = in.readString();
        this.question = in.readString();
        this.domain = in.readString();
        this.status = in.readInt();
        this.uploadTask = (UploadImageTask) in.readSerializable();
    }

    public static final Creator<LiveImage> CREATOR = new Creator<LiveImage>() {
        @Override
        public LiveImage createFromParcel(Parcel source) {
            return new LiveImage(source);
        }

        @Override
        public LiveImage[] newArray(int size) {
            return new LiveImage[size];
        }
    };
}
