/*
 * Renders a text as a QR code bitmap of the requested size using zxing. It returns null when the
 * input is unusable or encoding fails.
 */
package com.obbelix.bangbang.pay.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.obbelix.comm.BBLog;

import java.util.Hashtable;

public class QrCodeGenerator {

    /**
     * 生成对应参数的二维码
     */
    public static Bitmap createQrBitmap(String url, int w, int h) {
        try {
            // Null or empty text, or a width or height of zero or less, returns null before any
            // encoding.
            if (url == null || "".equals(url) || w <= 0 || h <= 0) {
                return null;
            }
            Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 设置字符编码
            // H is the highest of zxing's four error-correction levels, so the code stays readable
            // with more damage but needs denser modules.
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H); // 设置二维码容错性
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, w, h, hst);
            // Row-major ARGB buffer where cell (x, y) sits at y*w+x; with w=200, cell (3, 2) lands
            // at index 403. Set cells become opaque black and the others opaque white.
            int pixels[] = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * w + x] = 0xff000000;
                    } else {
                        pixels[y * w + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // A stride of w matches the row-major layout of the buffer filled above.
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException e) {
            BBLog.w("obbelix",e);
            return null;
        }
    }
}
