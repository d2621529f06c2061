/*
 * Holds one image string passed in from H5; it is null until set and returned unchanged.
 */
package com.obbelix.bangbang.camera.model;

import com.obbelix.bangbang.comm.model.BBObject;

/**
 * H5传来的上传用的bean
 */
public class UploadFromH5Bean extends BBObject {
    /**
     * 图片
     */
    private String img;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
