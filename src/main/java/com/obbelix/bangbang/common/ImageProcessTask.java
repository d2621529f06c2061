package com.obbelix.bangbang.common;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

/**
 * Checks a cropped picture off the main thread before it is uploaded: whether it is too blurred to
 * read, and the JPEG quality and scale that the OCR engine asks for. The result comes back on the
 * main thread.
 */
public class ImageProcessTask {

    public interface Callback {
        void onProcessed(Result result);
    }

    public static class Result {
        /** 0 for a sharp picture, 1 for one too blurred to read. */
        public int blurValue;
        /** How long the engine took to evaluate the picture, in ms. */
        public long ocrTime;
        public int jpegQuality = 100;
        public float scaleRate = 1f;
    }

    /** Side of the square the picture is shrunk into before its sharpness is measured. */
    private static final int SAMPLE_SIDE = 256;
    /** Below this variance of the Laplacian the picture counts as blurred. */
    private static final double BLUR_THRESHOLD = 20;

    private final Callback callback;
    private Bitmap bitmap;

    public ImageProcessTask(Callback callback) {
        this.callback = callback;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void start() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Result result = process(bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onProcessed(result);
                        }
                    }
                });
            }
        }, "ImageProcessTask").start();
    }

    static Result process(Bitmap src) {
        Result result = new Result();
        if (src == null) {
            result.blurValue = 1;
            return result;
        }
        long start = System.currentTimeMillis();
        ImageCompressor.CompressInfo info = new ImageCompressor.CompressInfo();
        new ImageCompressor().evaluateCompressInfo(src, info);
        result.ocrTime = System.currentTimeMillis() - start;
        if (info.jpegQuality > 0 && info.jpegQuality <= 100) {
            result.jpegQuality = info.jpegQuality;
        }
        if (info.scaleRate > 0) {
            result.scaleRate = info.scaleRate;
        }
        result.blurValue = laplacianVariance(src) < BLUR_THRESHOLD ? 1 : 0;
        return result;
    }

    /** Variance of the 4-neighbour Laplacian of the picture's grey levels: low when blurred. */
    static double laplacianVariance(Bitmap src) {
        float scale = Math.min(1f, (float) SAMPLE_SIDE / Math.max(src.getWidth(), src.getHeight()));
        int w = Math.max(3, Math.round(src.getWidth() * scale));
        int h = Math.max(3, Math.round(src.getHeight() * scale));
        Bitmap small = Bitmap.createScaledBitmap(src, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        if (small != src) {
            small.recycle();
        }
        int[] grey = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            grey[i] = (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000;
        }
        double sum = 0;
        double sumSq = 0;
        int n = 0;
        for (int y = 1; y < h - 1; y++) {
            for (int x = 1; x < w - 1; x++) {
                int i = y * w + x;
                int lap = grey[i - 1] + grey[i + 1] + grey[i - w] + grey[i + w] - 4 * grey[i];
                sum += lap;
                sumSq += (double) lap * lap;
                n++;
            }
        }
        double mean = sum / n;
        return sumSq / n - mean * mean;
    }
}
