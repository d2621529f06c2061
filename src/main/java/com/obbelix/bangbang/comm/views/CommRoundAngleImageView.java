/*
 * Reads the corner radius and inset from layout attributes, using -1 for the radius when none is
 * given. Each onDraw clips the canvas to a rounded rectangle, lets the ImageView draw inside it,
 * then restores the canvas. setRadiusAndSpaceSize replaces both values and redraws.
 */
package com.obbelix.bangbang.comm.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obbelix.bangbang.R;

/**
 * An image with all four corners rounded by drawableRadius, inset by spaceSize. Without a radius
 * (a view made in code, or a layout that gives none) it is drawn as a circle.
 */
public class CommRoundAngleImageView extends ImageView {
    /**
     * A negative value means no explicit radius; onDraw then uses half the shorter side of the
     * inset rectangle.
     */
    private float cornerRadius = -1;
    private float spaceSize = 0;
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public CommRoundAngleImageView(Context context) {
        super(context);
    }

    public CommRoundAngleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommRoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CommRoundAngleImageView);
        cornerRadius = array.getDimension(R.styleable.CommRoundAngleImageView_drawableRadius, -1);
        spaceSize = array.getDimension(R.styleable.CommRoundAngleImageView_spaceSize, 0);
        array.recycle();
    }

    public void setRadiusAndSpaceSize(float cornerRadius, float spaceSize) {
        this.cornerRadius = cornerRadius;
        this.spaceSize = spaceSize;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The inset applies on all four sides: a 100x80 view with spaceSize 10 gives an 80x60 rect
        // and, with no radius, corners of radius 30.
        rect.set(spaceSize, spaceSize, getWidth() - spaceSize, getHeight() - spaceSize);
        float radius = cornerRadius >= 0 ? cornerRadius
                : Math.min(rect.width(), rect.height()) / 2;
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // save and restore bracket the clip so it does not carry over to anything drawn on this
        // canvas after the image.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
