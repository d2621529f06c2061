/*
 * Reply to an image upload for a share comment, giving the question id and the uploaded image.
 */
package com.obbelix.bangbang.model;

/**
 * 
 * 分享的上传评论图片返回
 * 
 */
public class ShareCommentUploadResult extends BBObject {
    private static final long serialVersionUID = -7505548729353915831L;

    private String aid;// 问题aid
    private String img;// 上传的图片

    public String getImg() {
        return img;
    }

}
