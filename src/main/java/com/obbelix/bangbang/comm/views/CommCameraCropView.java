/*
 * Shows a photo and can produce a cropped copy of what is on screen. getResultBitmap draws the
 * stored bitmap through the view's current image matrix into a bitmap that covers the screen width
 * and the screen height minus bottomHeight. It divides by the display scale so the copy keeps the
 * source's pixel density. setImageBitmap turns camera images by 180 degrees on one device model
 * from API 23, so setIsFromAlbum must be called before the image is set.
 */
package com.obbelix.bangbang.comm.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obbelix.comm.BBLog;
import com.obbelix.comm.ScreenUtils;

public class CommCameraCropView extends ImageView {

    private Bitmap imageBitmap;
    private int bottomHeight;
    private boolean isFromAlbum;
    private boolean showCrop = true;

    public CommCameraCropView(Context context) {
        super(context);
    }

    public CommCameraCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Combining scaleX and skewY gives the scale even under rotation; for a 90-degree turn at 2x,
     * scaleX is 0 and skewY is 2, giving 2.
     */
    private float getMatrixScale(Matrix m) {
        float[] mValues = new float[9];
        m.getValues(mValues);
        float scaleX = mValues[Matrix.MSCALE_X];
        float skewY = mValues[Matrix.MSKEW_Y];
        float rScale = (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
        return rScale;
    }

    /**
     * Rotates about the bitmap's centre; if memory runs out it returns null.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix m = new Matrix();
        m.setRotate(degrees, bitmap.getWidth() / 2f,
                bitmap.getHeight() / 2f);
        Bitmap newbmp = null;
        try {
            newbmp = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), m, true);
        } catch (OutOfMemoryError e) {

        }
        return newbmp;
    }

    public Bitmap getResultBitmap() {
        if (imageBitmap == null)
            return null;
        // With cropping off, the caller gets the stored bitmap itself.
        if (!showCrop)
            return imageBitmap;
        try {
            float scale = getMatrixScale(getImageMatrix());
            Matrix m = new Matrix(getImageMatrix());
            // dis undoes the display scale; for example, an image shown at 0.5x on a 1080px-wide
            // screen gives a 2160px-wide result.
            float dis = 1 / scale;
            m.postScale(dis, dis);
            // RGB_565 has no alpha channel and uses two bytes per pixel.
            Bitmap bmp = Bitmap.createBitmap(
                    (int) (ScreenUtils.getScreenWidth(getContext()) * dis),
                    (int) ((ScreenUtils.getScreenHeight(getContext()) - bottomHeight) * dis),
                    Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bmp);
            // The image matrix followed by the inverse scale maps bitmap pixels into the screen
            // window at source resolution, so only the part that falls inside the window is kept.
            canvas.concat(m);
            canvas.drawBitmap(imageBitmap, 0, 0, null);
            return bmp;
        } catch (OutOfMemoryError e) {
            BBLog.w("appLog", e);
        } catch (Exception e) {
            BBLog.w("appLog", e);
        }

        // When the crop fails, the uncropped bitmap is returned.
        return imageBitmap;
    }

    public void setBottomHeight(int bottomHeight) {
        this.bottomHeight = bottomHeight;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if (!isFromAlbum && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && android.os.Build.MODEL.equals("Nexus 5X")) {
            bm = rotateBitmap(bm, 180);
        }
        super.setImageBitmap(bm);
        // The rotated version is stored, so the crop works on the image as it is shown.
        imageBitmap = bm;
    }

    @Override
    public void setImageResource(int resId) {
        // Bitmap drawables go through setImageBitmap so that imageBitmap and the rotation rule
        // apply; other drawables leave imageBitmap unchanged.
        Drawable drawable = getResources().getDrawable(resId);
        if (drawable instanceof BitmapDrawable)
            setImageBitmap(((BitmapDrawable) drawable).getBitmap());
        else
            setImageDrawable(drawable);
    }

    public void setIsFromAlbum(boolean isFromAlbum) {
        this.isFromAlbum = isFromAlbum;
    }

    public void setShowCrop(boolean isShow) {
        showCrop = isShow;
        // getResultBitmap reads the flag each time it is called; this call only schedules a
        // redraw.
        postInvalidate();
    }
}
