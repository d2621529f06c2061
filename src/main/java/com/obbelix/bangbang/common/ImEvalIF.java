/*
 * Asks native code to rate a bitmap, filling EvalImageQuality with a JPEG quality and scale.
 * Separately, it writes a bitmap to a file as JPEG after optional downscaling, taking the same two
 * kinds of parameters.
 */
package com.obbelix.bangbang.common;

import android.graphics.Bitmap;

import com.obbelix.ObbelixWulong.JniHelper;
import com.obbelix.ObbelixWulong.OcrResultInfo;
import com.obbelix.comm.BaseStoreUtil;

import java.io.FileOutputStream;

public class ImEvalIF {

	public static class EvalImageQuality {
		public int jpegQuality;
		public float scaleRate;
	}

	public int getBitmapOcrInfo(Bitmap bitmap, EvalImageQuality evalResult) {

		OcrResultInfo resultInfo = JniHelper.jni_evaluateImageInfo(bitmap);
		evalResult.jpegQuality = resultInfo.jpegQuality;
		evalResult.scaleRate = resultInfo.scaleRate;
		return 0;
	}

	public static int compressByPath(Bitmap bitmap, final String outPath,
			int quality, float scale) {
		if (null == bitmap) {
			return -1;
		}

		Bitmap newBitmap;
		// Scales of 0.85 and above, or ones that shrink a side to 0, keep the original size; 0.5
		// turns 1000×800 into 500×400.
		if (scale >= 0.85) {
			newBitmap = bitmap;
		} else {
			int w, h;
			w = (int) (bitmap.getWidth() * scale);
			h = (int) (bitmap.getHeight() * scale);
			if (0 == w || 0 == h) {
				newBitmap = bitmap;
			} else {

				newBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
			}
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(outPath);
			newBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			// Only the scaled copy is recycled, so the caller's bitmap stays usable. The method
			// returns -1 for a null bitmap, -2 on any write error and 0 on success.
			if (newBitmap != bitmap) {
				newBitmap.recycle();
			}
		} catch (Exception e) {
			// simply print the exception.
			e.printStackTrace();
			return -2;
		} finally {
			BaseStoreUtil.closeObject(fos);
		}
		return 0;
	}
}
