/*
 * Turns a bitmap into a JPEG file at a given quality and scale rate, and fetches suggested values
 * for both from native code. evaluateCompressInfo copies the native result into a CompressInfo,
 * which BlurTask then passes to the static compressBitmap.
 */
package com.obbelix.bangbang.common;

import android.graphics.Bitmap;

import com.obbelix.ObbelixWulong.JniHelper;
import com.obbelix.ObbelixWulong.OcrResultInfo;
import com.obbelix.comm.BaseStoreUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片压缩处理
 */

public class ImageCompressor {
    /**
     * 按照给定的质量和大小来压缩图片到缓存中
     *
     * @param src 需要压缩的Bitmap
     * @return 处理状态 0:成功  -1:源bitmap为空 -2: 其他异常 
     */
    public static int compressBitmap(Bitmap src, File file, int quality, float scaleRate) {
        if (null == src) {
            return -1;
        }
        int compressStatus = 0;
        FileOutputStream fos = null;

        Bitmap scaledBitmap = src;
        // 缩放比不低于0.85时直接使用原图
        if (scaleRate < 0.85) {
            // Only rates below 0.85 shrink the image; for example, 1000x800 at 0.5 becomes
            // 500x400, while a rate that truncates either side to 0 keeps the original.
            int newWidth = (int) (src.getWidth() * scaleRate);
            int newHeight = (int) (src.getHeight() * scaleRate);
            if (newWidth != 0 && newHeight != 0)
                scaledBitmap = Bitmap.createScaledBitmap(src, newWidth, newHeight, true);
        }

        try {
            fos = new FileOutputStream(file);
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);

            // Only the temporary scaled copy is recycled, so the caller's bitmap stays usable.
            if (scaledBitmap != src) {
                scaledBitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while opening or writing the file maps to -2.
            compressStatus = -2;
        } finally {
            BaseStoreUtil.closeObject(fos);
        }
        return compressStatus;
    }
    public int evaluateCompressInfo(Bitmap src,CompressInfo info){
        // Always returns 0; the native quality and scale rate are copied unchanged, and range
        // checking is left to callers such as BlurTask.
        OcrResultInfo ocrParam = JniHelper.jni_evaluateImageInfo(src);
        info.jpegQuality = ocrParam.jpegQuality;
        info.scaleRate = ocrParam.scaleRate;
        return 0;
    }
    /**
     * 压缩参数
     */
    static public class CompressInfo {
        /**
         * jpegQuality is passed to Bitmap.compress; scaleRate multiplies both width and height.
         */
        public int jpegQuality;
        public float scaleRate;
    }
}
