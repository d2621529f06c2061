package com.obbelix.bangbang.camera.camerainterface;

import android.content.Context;

public interface ScanwordCameraHandler {

    /**
     * 初始化OCR识别器
     */
    void init( Context context, InitCallback initCallback);

    /**
     * 单词识别
     *
     * @param nv21ImgData 屏幕取图
     * @param width       屏幕宽度
     * @param height      屏幕高度
     * @param left        识别区域
     * @param top         识别区域
     * @param right       识别区域
     * @param bottom      识别区域
     * @return 识别结果
     */
    String recognizeWord(byte[] nv21ImgData, int width, int height, int left, int top, int right, int bottom);

    /**
     * 释放资源
     */
    void onScanwordDestroy();


}
