package com.obbelix.ObbelixWulong;

import android.graphics.Bitmap;

import com.au.util.CpuUtil;

/**
 * JNI辅助类
 */
public class JniHelper {

    static {
        // Runs once, when the class is first used. Each branch loads the engine library before its
        // wrapper. If the library for the chosen ABI is missing, this throws UnsatisfiedLinkError
        // here.
        if (CpuUtil.isArmV7()) {
            System.loadLibrary("ObbelixWulong-armeabi-v7a");
            System.loadLibrary("ObbelixWulongWrapper-armeabi-v7a");
        } else {
            System.loadLibrary("ObbelixWulong-armeabi");
            System.loadLibrary("ObbelixWulongWrapper-armeabi");
        }
    }

    /**
     * Under default JNI name binding, native symbols come from the package, class and method
     * names, so renaming any of them breaks the link.
     */
    private static native boolean engCameraTranslateInitModel(String sModelDirPath, String pRecogModelParamFilename, String pRecogModelDictFilename, String pRecogModelLabelFilename, String pRecogModelConfigFilename, String pRecogModelVocabFilename, String pRecogModelExtraPath, String pStrokeModelPathname);

    private static native String engCameraTranslateRecognize(Bitmap bitmap);

    private static native void engCameraTranslateClearResource();

    /**
     * An NV21 frame holds width*height luma bytes plus half that again for chroma, e.g. 640x480
     * needs 460800 bytes. The crop rectangle is in pixels of that frame.
     */
    private static native String engCameraTranslateRecognizeNV21(byte[] data, int width, int height, int rectLeftTopX, int rectLeftTopY, int rectWidth, int rectHeight);

    private static native OcrResultInfo evaluateImageInfo(Bitmap bitmap);


    /**
     * 初始化OCR引擎
     *
     * @param sModelDirPath          配置文件根目录
     * @param pRecogModelParamFn     识别模型参数文件
     * @param pRecogModelDictFn      识别模型字典文件
     * @param pRecogModelLabelFn     识别模型标签文件
     * @param pRecogModelConfigFn    识别模型配置文件
     * @param pRecogModelVocabFn     字库文件
     * @param pRecogModelExtraPath   识别模型额外模型文件目录
     * @param pStrokeModelPathname   笔顺识别模型文件
     * @return true初始化成功，false失败
     */
    public static boolean initOcrEngine(String sModelDirPath, String pRecogModelParamFn, String pRecogModelDictFn, String pRecogModelLabelFn, String pRecogModelConfigFn, String pRecogModelVocabFn, String pRecogModelExtraPath, String pStrokeModelPathname) {
        // Arguments pass through unchanged, in the same order as the native declaration.
        return engCameraTranslateInitModel(sModelDirPath, pRecogModelParamFn, pRecogModelDictFn, pRecogModelLabelFn, pRecogModelConfigFn, pRecogModelVocabFn, pRecogModelExtraPath, pStrokeModelPathname);
    }

    /**
     * 识别图片中的文字
     *
     * @param bitmap Bitmap对象
     * @return OCR结果字符串
     */
    public static String jni_engCameraTranslateRecognize(Bitmap bitmap) {
        return engCameraTranslateRecognize(bitmap);
    }

    /**
     * 识别图片中的文字
     *
     * @param data   yuv数据
     * @param width  图像宽
     * @param height 图像高
     * @param rectLeftTopX 裁剪框左上角横坐标
     * @param rectLeftTopY 裁剪框左上角纵坐标
     * @param rectWidth 裁剪框宽
     * @param rectHeight 裁剪框高
     * @return OCR结果字符串
     */
    public static String jni_engCameraTranslateRecognizeNV21(byte[] data, int width, int height, int rectLeftTopX, int rectLeftTopY, int rectWidth, int rectHeight) {
        return engCameraTranslateRecognizeNV21(data, width, height, rectLeftTopX, rectLeftTopY, rectWidth, rectHeight);
    }

    public static OcrResultInfo jni_evaluateImageInfo(Bitmap bitmap) {
        return evaluateImageInfo(bitmap);
    }

    /**
     * 释放OCR引擎资源
     */
    public static void releaseOcrEngine() {
        engCameraTranslateClearResource();
    }
}
