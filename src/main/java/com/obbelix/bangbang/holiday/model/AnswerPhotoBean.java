/*
 * Serializable record of one answer photo: local path, thumbnail, remote URL, upload state, source
 * code and burst order. Each constructor fixes the source code for its case, and the setters let
 * later steps fill in upload results.
 */
package com.obbelix.bangbang.holiday.model;

import java.io.Serializable;

public class AnswerPhotoBean implements Serializable {

    private String originalPath; // 答案原图路径,清晰图 (其实是压缩过的原图最大高和宽设成屏幕的高和宽) -- 本地路径

    private String thumbnail;  // 答案缩略图路径   --- 网络地址

    private String imgUrl;    // 本地答案图片在网络上的唯一标识 -- 网络地址

    private int imgState; // state为1表示已经上传到图片服务器

    private int imgFrom; //  0 表示从相册中读取；1 表示从拍照来的；2 表示简约的答案图片;3 表示从大家的答案中来的

    private int index; // 表示如果是连拍每一张图片的次序

    public AnswerPhotoBean() {
    }

    /**
     * A photo known only by its remote URL is marked as coming from others' answers (3) and as
     * already uploaded (1).
     */
    public AnswerPhotoBean(String imgUrl) {
        this.imgUrl = imgUrl;
        imgFrom = 3;
        imgState = 1;
    }

    /**
     * imgState stays 0 here, so the photo counts as not uploaded until setImgState changes it.
     */
    public AnswerPhotoBean(String originalPath, int imgFrom) {
        this.originalPath = originalPath;
        this.imgFrom = imgFrom;
    }

    /**
     * 连拍图片的构造
     */
    public AnswerPhotoBean(String originalPath, int index, String thumbnail) {
        this.originalPath = originalPath;
        this.index = index;
        this.thumbnail = thumbnail;
        // Burst shots get source code 0, the same code as album photos.
        imgFrom = 0;
    }

    public int getImgFrom() {
        return imgFrom;
    }

    public int getImgState() {
        return imgState;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getIndex() {
        return index;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setImgFrom(int imgFrom) {
        this.imgFrom = imgFrom;
    }

    public void setImgState(int imgState) {
        this.imgState = imgState;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
