/*
 * Draws the ImageView into a temporary bitmap, erases everything outside a rectangle inset by
 * spaceSize whose two top corners are rounded by cornerRadius, then copies the bitmap onto the
 * real canvas. Both values come from the CommRoundAngleImageView attributes or from the setters;
 * with both at 0, nothing is erased.
 */
package com.obbelix.bangbang.comm.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obbelix.lib.R;

/**
 * 顶部圆角的图片View
 * 
 */

public class SignTopRoundView extends ImageView {
    private Context context;
    private float cornerRadius = 0;
    private float spaceSize = 0;

    public SignTopRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context.getApplicationContext();
        TypedArray array = this.context.obtainStyledAttributes(attrs, R.styleable.CommRoundAngleImageView);
        // Each dimension defaults to 0 when its attribute is absent, and the image is
        // center-cropped. The one-argument constructor keeps both at 0 and the default scale type.
        cornerRadius = array.getDimension(R.styleable.CommRoundAngleImageView_drawableRadius, 0);
        spaceSize = array.getDimension(R.styleable.CommRoundAngleImageView_spaceSize, 0);
        setScaleType(ImageView.ScaleType.CENTER_CROP);
        array.recycle();
    }

    public SignTopRoundView(Context context) {
        super(context);
    }

    /**
     * Takes effect only at the next redraw, because nothing invalidates the view here.
     */
    public void setSpaceSize(float space) {
        this.spaceSize = space;
    }

    private void drawRoundMask(Canvas canvas) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        Path path = new Path();
        // Radii are x,y pairs for top-left, top-right, bottom-right and bottom-left, so only the
        // top corners are rounded.
        float[] outerRadii = { cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0,
                0, 0, 0 };
        // For a 200 by 100 view with spaceSize 4, the kept area runs from (4, 4) to (196, 96).
        RectF outerRect = new RectF(spaceSize, spaceSize, getWidth() - spaceSize, getHeight()
                - spaceSize);
        path.addRoundRect(outerRect, outerRadii, Path.Direction.CW);
        // With inverse fill and CLEAR, drawing the path turns every pixel outside the rounded
        // rectangle transparent.
        path.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(path, p);
    }

    @Override
    public void draw(Canvas canvas) {
        // A new full-size bitmap is created and then recycled on every draw.
        Bitmap bmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmap);

        if (bmap.isRecycled()) {
            bmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            c = new Canvas(bmap);
        }
        super.draw(c);

        drawRoundMask(c);
        Paint paint = new Paint();
        paint.setXfermode(null);
        canvas.drawBitmap(bmap, 0, 0, paint);
        bmap.recycle();
    }

    public void setRadiusAndSpaceSize(float cornerRadius, float spaceSize) {
        this.cornerRadius = cornerRadius;
        this.spaceSize = spaceSize;
        // postInvalidate redraws with the new values and can be called from any thread.
        postInvalidate();
    }
}
