package com.obbelix.bangbang.comm.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 保存图片的信息.
 */
public class ImageArg implements Serializable {
    /** 图片url */
    public String url;
    /** 默认图片 */

    public transient Bitmap defaultBitmap;
    /** 图片x坐标 */
    public int pointX;
    /** 图片y坐标 */
    public int pointY;
    /** 宽 */
    public int mWidth;
    /** 高 */
    public int mHeight;

    /**
     * 构造函数
     *
     * @param utl 图片url
     * @param pointX 图片x坐标
     * @param pointY 图片y坐标
     * @param width 图片宽
     * @param height 图片高
     */

    public ImageArg(String utl, int pointX, int pointY, int width,
            int height) {
        // The utl parameter is stored as url. defaultBitmap is not set here and stays null until
        // setDefaultBitmap is called.
        this.url = utl;
        this.pointX = pointX;
        this.pointY = pointY;
        // Width and height have no getters; read mWidth and mHeight directly.
        this.mWidth = width;
        this.mHeight = height;
    }

    /**
     * @return Bitmap 默认的图片
     */
    public Bitmap getDefaultBitmap() {
        return defaultBitmap;
    }

    /**
     * 返回图片左边的x
     *
     * @return int 边x
     */
    public int getPointX() {
        return pointX;
    }

    /**
     * 返回图片上边的y
     *
     * @return int 边y
     */
    public int getPointY() {
        return pointY;
    }

    /**
     * 获取图片url
     *
     * @return String url
     */
    public String getUrl() {
        return url;
    }

    /**
     * 设置默认图片
     *
     * @param defaultBitmap 默认图片
     */
    public void setDefaultBitmap(Bitmap defaultBitmap) {
        this.defaultBitmap = defaultBitmap;
    }
}
