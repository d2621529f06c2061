/*
 * Thin static entry points over the inherited BitmapUtil decoders, plus three routines with their
 * own logic: saving a bitmap as a rotated JPEG, measuring the angle from one point to another, and
 * a cheap blur. Each decode overload forwards to loadBitmap, getBmpFromFileSafely or
 * getBmpFromUriSafely, and the Context arguments are never read.
 */
package com.obbelix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.widget.ImageView;

import com.obbelix.bangbang.comm.utils.BitmapUtil;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.StreamUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * BitmapUtil with the decoders, saving, blur and angles under the names the older pages use.
 */
public class BitmapUtils extends BitmapUtil {

    public static Bitmap decodeFile(String path) {
        return loadBitmap(path);
    }

    public static Bitmap decodeBitmap(String path) {
        return loadBitmap(path);
    }

    public static Bitmap loadCachedBitmap(String path) {
        return loadBitmap(path);
    }

    /**
     * The float bounds are rounded to whole pixels before decoding, so a bound of 99.5 becomes 100
     * and 99.4 becomes 99.
     */
    public static Bitmap decodeFile(String path, float maxWidth, float maxHeight) {
        return getBmpFromFileSafely(path, Math.round(maxWidth), Math.round(maxHeight));
    }

    public static Bitmap decodeScaled(String path, float maxWidth, float maxHeight) {
        return decodeFile(path, maxWidth, maxHeight);
    }

    public static Bitmap loadBitmap(Context context, String path, int maxWidth, int maxHeight) {
        return getBmpFromFileSafely(path, maxWidth, maxHeight);
    }

    public static Bitmap loadBitmap(Context context, Uri uri, int maxWidth, int maxHeight) {
        return getBmpFromUriSafely(uri, maxWidth, maxHeight);
    }

    public static int getImageRotation(String path) {
        return getBitmapAngle(path);
    }

    /** Writes bitmap, turned clockwise by rotation degrees, to path as a JPEG of that quality. */
    public static boolean saveBitmap(int rotation, String path, Bitmap bitmap, int quality) {
        Bitmap out = bitmap;
        // A copy is built only when the turn is not a whole number of full circles: 0 and 360
        // write the bitmap as it is, 450 turns it by 90, and -90 turns it counterclockwise.
        if (rotation % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            out = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(path);
            return out.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        } catch (IOException e) {
            BBLog.w("BitmapUtils", e);
            return false;
        } finally {
            StreamUtils.closeQuietly(stream);
            // Only the rotated copy made here is recycled, so the caller's bitmap stays usable;
            // the copy is freed whether compression ran or the file could not be opened.
            if (out != bitmap) {
                out.recycle();
            }
        }
    }

    /** The direction from center to point in degrees, 0 to the right, growing clockwise. */
    public static double calculateAngle(Point center, Point point) {
        // Screen y grows downward, so atan2 of (dy, dx) runs clockwise: with center (0,0), point
        // (0,10) gives 90 and point (0,-10) gives -90, which becomes 270.
        double degrees = Math.toDegrees(Math.atan2(point.y - center.y, point.x - center.x));
        return degrees < 0 ? degrees + 360 : degrees;
    }

    /**
     * A blurred copy of source at the size of view (source's size before layout): shrunk eight
     * times with filtering and drawn back up.
     */
    public static Bitmap blurBitmap(Bitmap source, ImageView view) {
        int width = view.getWidth() > 0 ? view.getWidth() : source.getWidth();
        int height = view.getHeight() > 0 ? view.getHeight() : source.getHeight();
        // A 400x300 view gives a 50x37 thumbnail, and max(1, ...) keeps each side at least one
        // pixel when a side is under 8; source itself is not recycled.
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, width / 8), Math.max(1, height / 8), true);
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blurred);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(small, null, new android.graphics.Rect(0, 0, width, height), paint);
        small.recycle();
        return blurred;
    }
}
