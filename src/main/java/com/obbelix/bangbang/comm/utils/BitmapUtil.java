/*
 * Decodes pictures from files, resources and content uris, and gives the EXIF rotation and scaled
 * copies. The two Safely decoders first read the picture size without pixels, then pick a
 * power-of-two sample with sampleSize, then decode again at that reduced size. The decoders that
 * read from a file path or a uri catch OutOfMemoryError and return null; the resource decoders
 * don't.
 */
package com.obbelix.bangbang.comm.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import com.obbelix.comm.BBLog;
import com.obbelix.comm.ObbelixApplication;
import com.obbelix.comm.StreamUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding, scaling and orientation of pictures. The decoders return null instead of failing
 * when a picture can't be read or doesn't fit in memory.
 */
public class BitmapUtil {

    private static final String TAG = "BitmapUtil";

    public static Bitmap loadBitmap(String path) {
        try {
            // BitmapFactory returns null for a file it can't decode, so callers get null either
            // way.
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            BBLog.e(TAG, "out of memory decoding " + path);
            return null;
        }
    }

    public static Bitmap decodeResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * Same as decodeResource: full size, with no memory guard.
     */
    public static Bitmap getBitmap(Context context, int resId) {
        return decodeResource(context, resId);
    }

    /** The power of two by which a width x height picture shrinks to fit maxWidth x maxHeight. */
    protected static int sampleSize(int width, int height, int maxWidth, int maxHeight) {
        int sample = 1;
        // Doubles while either side, halved once more, would still reach its maximum, so each
        // decoded side ends below twice its maximum. E.g. 4000 x 3000 into 1000 x 1000: halves of
        // 2000 and then 1000 still reach it, giving 4 and a 1000 x 750 picture. A maximum of 0 or
        // less keeps 1.
        while (maxWidth > 0 && maxHeight > 0
                && (width / (sample * 2) >= maxWidth || height / (sample * 2) >= maxHeight)) {
            sample *= 2;
        }
        return sample;
    }

    /** The picture at path, shrunk by powers of two to about maxWidth x maxHeight. */
    public static Bitmap getBmpFromFileSafely(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // No size means the file is missing or isn't a picture BitmapFactory can read.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            BBLog.e(TAG, "out of memory decoding " + path);
            return null;
        }
    }

    /** The picture behind a content or file uri, shrunk like getBmpFromFileSafely. */
    public static Bitmap getBmpFromUriSafely(Uri uri, int maxWidth, int maxHeight) {
        // The application context, so the method needs none from its caller.
        Context context = ObbelixApplication.getInstance();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            // The bounds pass has used up the stream, so it is closed and the uri is opened again
            // for the real decode.
            StreamUtils.closeQuietly(in);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            BBLog.w(TAG, e);
            return null;
        } catch (OutOfMemoryError e) {
            BBLog.e(TAG, "out of memory decoding " + uri);
            return null;
        } finally {
            // Closes the stream that in last pointed at, on every return path.
            StreamUtils.closeQuietly(in);
        }
    }

    /** The clockwise rotation (0, 90, 180 or 270) that the picture's EXIF data asks for. */
    public static int getBitmapAngle(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Mirrored orientations give 0, as a missing tag does; so does a file ExifInterface
            // can't read.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // filter true smooths the picture as it is resized.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap scale(Bitmap bitmap, float width, float height) {
        return scaleBitmap(bitmap, Math.round(width), Math.round(height));
    }
}
