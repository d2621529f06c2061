/*
 * Draws a ring inside the largest square that fits the view. A full transparent circle comes
 * first, then a half-transparent white arc that starts at 12 o'clock and runs clockwise. The sweep
 * of the arc is progress / maxProgress of 360 degrees.
 */
package com.obbelix.bangbang.live.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {

    RectF arcBounds = new RectF();
    Paint paint = new Paint();
    private int maxProgress = 100;
    private int progress = 0;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = this.getWidth();
        int height = this.getHeight();
        // For a 200x120 view both sides become 120, so the ring sits at the top-left of the view.
        if (width != height) {
            width = Math.min(width, height);
            height = width;
        }
        // An inset of 5 is half the 10-pixel stroke, which keeps the stroke inside the view edges.
        int radius = 5;
        int strokeWidth = 10;

        paint.setAntiAlias(true);
        paint.setColor(Color.TRANSPARENT);

        canvas.drawColor(Color.TRANSPARENT);

        //画圆圈
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        arcBounds.left = radius;
        arcBounds.top = radius;
        arcBounds.right = width - radius;
        arcBounds.bottom = height - radius;
        canvas.drawArc(arcBounds, -90, 360, false, paint);
        //画进度百分比
        paint.setColor(Color.argb(128, 255, 255, 255));
        // With progress 25 and max 100 the sweep is 90 degrees, from the top round to 3 o'clock.
        canvas.drawArc(arcBounds, -90, 360 * ((float) progress / (float) maxProgress), false, paint);
    }

    /**
     * Does not invalidate, so a new maximum shows only at the next redraw.
     */
    public void setMaxProgress(int mMaxProgress) {
        this.maxProgress = mMaxProgress;
    }

    public void setProgress(int mProgress) {
        this.progress = mProgress;
        invalidate();
    }

    /**
     * Uses postInvalidate because plain invalidate must run on the UI thread.
     */
    public void setProgressNotInUiThread(int mProgress) {
        this.progress = mProgress;
        this.postInvalidate();
    }
}
