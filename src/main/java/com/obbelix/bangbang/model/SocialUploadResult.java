/*
 * Reply to a community image upload, holding the share id, the uploaded image and the question's
 * creation time, each read-only.
 */
package com.obbelix.bangbang.model;

/**
 * 
 * 社群上传结果处理
 * 
 */
public class SocialUploadResult extends BBObject {
    private static final long serialVersionUID = -7505548729353915831L;

    private String sid;// 问题sid

    private String img;// 上传的图片

    private long createTime;// 问题创建时间

    public String getImg() {
        return img;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getSid() {
        return sid;
    }

}
