/*
 * Draws a rule-of-thirds grid of four thin white anti-aliased lines over the views below it and
 * never consumes touches. Line positions are recomputed from the current size on every draw, so
 * the grid follows resizes without layout code.
 */
package com.obbelix.bangbang.camera.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CameraCoverView extends View {
    private int bottomLineY;
    private int leftLineX;
    private Paint paint;
    private int rightLineX;
    private int topLineY;

    public CameraCoverView(Context context) {
        super(context);
        initPaint();
    }

    public CameraCoverView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initPaint();
    }

    public CameraCoverView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        this.paint = new Paint();
        this.paint.setColor(Color.WHITE);
        this.paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Integer division puts the lines on whole pixels; a 1080x1920 view gets vertical lines at
        // x 360 and 720 and horizontal lines at y 640 and 1280.
        this.leftLineX = width / 3;
        this.rightLineX = (width * 2) / 3;
        this.topLineY = height / 3;
        this.bottomLineY = (height * 2) / 3;
        canvas.drawLine(this.leftLineX, 0.0f, this.leftLineX, height, this.paint);
        canvas.drawLine(this.rightLineX, 0.0f, this.rightLineX, height, this.paint);
        canvas.drawLine(0.0f, this.topLineY, width, this.topLineY, this.paint);
        canvas.drawLine(0.0f, this.bottomLineY, width, this.bottomLineY, this.paint);
    }

    /**
     * Returning false leaves the event unconsumed, so it goes on to views behind this one or to
     * the parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return false;
    }
}
