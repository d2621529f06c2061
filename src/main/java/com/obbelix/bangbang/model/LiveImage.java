/*
 * Describes one question item in a live session, either a text question or an image, together with
 * its upload or download state and the upload task attached to it. The two argument constructors
 * fix the type: the text one sets aid, question and domain, and the image one sets fid and
 * imgPath. Fields a constructor leaves out stay null. Status takes one of the UPLOAD_ or DOWNLOAD_
 * constants and is changed through setStatus.
 */
package com.obbelix.bangbang.model;

import java.io.Serializable;

public class LiveImage implements Serializable {

	private static final long serialVersionUID = -4605194167668206782L;
	/**
	 * Status codes run from 0 to 6 and type codes are 10 and 11, so the two sets never overlap.
	 */
	public static final int UPLOAD_SUCCESS = 0;
	//上传失败，隐藏上传标志
	public static final int UPLOAD_FAILE = 1;
	//上传中
	public static final int UPLOAD_ING = 2;
    public static final int UPLOAD_EXCEPTION = 3;
    public static final int DOWNLOAD_ING = 4;
    public static final int DOWNLOAD_FAILE = 5;
    public static final int DOWNLOAD_SUCCESS = 6;
    public static final int QUESTION_TYPE_TEXT = 10;
    public static final int QUESTION_TYPE_IMG = 11;

    private int type;
    private String fid;
	private String aid;
	private String question;
	private String domain;//file domain
	private String imgPath;
	//上传状态
	private int status;
	private UploadImageTask uploadTask;
	
	/**
	 * Leaves type at 0, which matches neither question type constant.
	 */
	public LiveImage() {
	}

	public LiveImage(String aid, String question, String domain, int status) {
        this.type = QUESTION_TYPE_TEXT;
        this.aid = aid;
		this.question = question;
		this.domain = domain;
		this.status = status;
	}

	public LiveImage(String fid, String imgPath, int status) {
        this.type = QUESTION_TYPE_IMG;
        this.fid = fid;
		this.imgPath = imgPath;
		this.status = status;
	}
	
	public UploadImageTask getUploadTask() {
		return uploadTask;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUploadTask(UploadImageTask uploadTask) {
		this.uploadTask = uploadTask;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getFid() {
		return fid;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public int getStatus() {
		return status;
	}

    public String getAid() {
        return aid;
    }

    public String getQuestion() {
        return question;
    }

    public String getDomain() {
        return domain;
    }

    public int getType() {
        return type;
    }
}
