package com.obbelix.bangbang.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.obbelix.bangbang.comm.views.CommCropView;

/**
 * The crop view of the Activity screens: CommCropView whose picture turns by quarter turns, and
 * that tells a listener when the user has moved the crop box.
 */
public class CropView extends CommCropView {

    public interface OnCropBoxChangedListener {
        void onCropBoxChanged(RectF box);
    }

    /** The picture as the caller gave it; what is shown is it turned by degrees. */
    private Bitmap source;
    private int degrees = 0;
    private OnCropBoxChangedListener cropBoxChangedListener;

    public CropView(Context context) {
        super(context);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCropBoxChangedListener(OnCropBoxChangedListener listener) {
        this.cropBoxChangedListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap != source) {
            source = bitmap;
            degrees = 0;
        }
        show();
    }

    /** Turns the picture clockwise by degrees (a multiple of 90; negative turns the other way). */
    public void rotate(int degrees) {
        if (source == null || degrees % 360 == 0) {
            return;
        }
        this.degrees = ((this.degrees + degrees) % 360 + 360) % 360;
        show();
    }

    public void rotateLeft() {
        rotate(-90);
    }

    public void rotateCounterClockwise() {
        rotate(-90);
    }

    public int getRotationDegrees() {
        return degrees;
    }

    private void show() {
        Bitmap shown = source;
        if (source != null && degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(degrees);
            shown = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                    matrix, true);
        }
        super.setImageBitmap(shown);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && cropBoxChangedListener != null) {
            cropBoxChangedListener.onCropBoxChanged(getCropRect());
        }
        return handled;
    }
}
