/*
 * Compresses a bitmap into a cache file off the main thread and hands that file, or null, to a
 * callback. doInBackground takes the first bitmap, gets a suggested JPEG quality and scale rate
 * through evaluateParams, then writes the file with compressToCache. The callback hears
 * preCallback before the work starts and blurCallback after it ends, and is then dropped, so a
 * task reports its result at most once.
 */
package com.obbelix.bangbang.common;

import android.graphics.Bitmap;

import com.obbelix.bangbang.comm.utils.CacheStoreUtil;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.MultiThreadAsyncTask;
import com.obbelix.comm.ObbelixApplication;

import java.io.File;

/**
 * 图片模糊判断的异步处理
 */

public class BlurTask extends MultiThreadAsyncTask<Bitmap, Integer, File> {

    /**
     * Receives both the start and the finish notifications; when it is null the task still runs
     * but reports nothing.
     */
    private BlurCallback callback;

    public BlurTask(BlurCallback callback) {
        this.callback = callback;
    }

    /**
     * Fills a CompressInfo from the native evaluation, then clamps the quality: any value outside
     * 1..100, for example 0 or 120, becomes 100, so the later JPEG compress never gets an
     * out-of-range quality.
     */
    private ImageCompressor.CompressInfo evaluateParams(Bitmap src) {
        ImageCompressor iCompressor = new ImageCompressor();
        ImageCompressor.CompressInfo compressInfo = new ImageCompressor.CompressInfo();
        long startTime = System.currentTimeMillis();
        int ret = iCompressor.evaluateCompressInfo(src,compressInfo);
        BBLog.d("ImEval", "获取 压缩值 缩放比 处理时间：" + (System.currentTimeMillis() - startTime));
        BBLog.d("ImEval", "获取 压缩值 缩放比 结果：" + ((ret == 0) ? "有结果" : "无结果"));
        if (ret == 0) {
            BBLog.d("ImEval", "图片 width:" + src.getWidth() + " ,height:" + src.getHeight());
            BBLog.d("ImEval", "建议压缩值：" + compressInfo.jpegQuality +
                    ", 缩放比： " + compressInfo.scaleRate);
            if (compressInfo.jpegQuality <= 0 || compressInfo.jpegQuality > 100) {
                compressInfo.jpegQuality = 100;
                BBLog.d("ImEval", "压缩值异常， 按不压缩处理");
            }
        } else {
            BBLog.e("ImEval", "so 验证失败");
        }
        return compressInfo;
    }

    /**
     * Returns the cache file only when compressBitmap reports 0; a null cache path or any non-zero
     * status yields null, which the callback receives as failure.
     */
    private File compressToCache(Bitmap src, ImageCompressor.CompressInfo compressInfo) {
        File ret = null;

        File outFile = CacheStoreUtil.getCropPicPath(ObbelixApplication.getInstance());
        if (outFile != null) {
            long startTime = System.currentTimeMillis();
            int ocr = ImageCompressor.compressBitmap(src, outFile, compressInfo.jpegQuality,
                    compressInfo.scaleRate);
            BBLog.d("ImEval", "图片压缩处理时间：" + (System.currentTimeMillis() - startTime));
            if (0 == ocr) {
                ret = outFile;
            }
        }
        return ret;
    }

    @Override
    protected File doInBackground(Bitmap... bitmaps) {
        // Only the first argument is used; a null bitmap ends the task early with a null result.
        Bitmap src = bitmaps[0];
        if (src == null) {
            BBLog.e("ImEval", "模糊判断失败");
            return null;
        }

        ImageCompressor.CompressInfo compressInfo = evaluateParams(src);
        return compressToCache(src,compressInfo);
    }

    @Override
    protected void onPostExecute(File File) {
        if (callback != null) {
            callback.blurCallback(File);
        }
        // Cleared after delivery so the task no longer references the receiver.
        callback = null;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.preCallback();
        }
    }

    public interface BlurCallback {
        void preCallback();

        void blurCallback(File result);
    }
}
