/*
 * Carries a float scale rate and an int JPEG quality returned by JniHelper's native image
 * evaluation.
 */
package com.obbelix.ObbelixWulong;

/**
 * OCR结果信息
 */
public class OcrResultInfo {

    public float scaleRate;
    public int jpegQuality;

    OcrResultInfo(float scaleRate, int jpegQuality) {
        this.scaleRate = scaleRate;
        this.jpegQuality = jpegQuality;
    }
}
