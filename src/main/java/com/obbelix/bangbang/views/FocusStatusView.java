/*
 * Draws a camera-style focus frame: four rounded corner brackets around a point that shrink inward
 * over half a second when focusing starts and change colour when the result arrives. startFocus
 * records the point and starts a Scroller whose x offset is added to the frame's half-size;
 * computeScroll keeps invalidating until it settles, and onDraw reads the current offset through
 * computeBounds. setFocusResult ends the focusing phase and picks the success or failure colour,
 * and hideFocus blanks the view until the next start or result. A point with either coordinate at
 * 0 falls back to the view centre set in onLayout.
 */
package com.obbelix.bangbang.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

@SuppressLint("NewApi")
public class FocusStatusView extends View {

    private Scroller scroller;

    private Paint paint = new Paint();

    /**
     * Guards the focusing flag so a new start and a result cannot interleave between the check and
     * the update.
     */
    private Object lock = new Object();

    private int centerX = 0;
    private int centerY = 0;
    private int focusX = 0;
    private int focusY = 0;

    /**
     * Sizes in pixels, converted from dp at construction; radius is also the length of each
     * bracket arm.
     */
    private int radius = 0;
    private int cornerSize = 0;
    private int strokeWidth = 0;
    private int padding = 0;

    private boolean focusing = false;
    private boolean hidden = false;
    private boolean focusSucceeded = false;

    private RectF bounds = new RectF();
    private RectF cornerRect = new RectF();

    public FocusStatusView(Context context) {
        super(context);
        initPaint();
    }

    public FocusStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public FocusStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        // Decelerating, so the frame shrinks quickly at first and slows as it reaches its rest
        // size.
        scroller = new Scroller(getContext(), new DecelerateInterpolator(2.0f));

        float scale = getContext().getResources().getDisplayMetrics().density;
        radius = (int) (37 * scale);
        cornerSize = (int) (8 * scale);
        strokeWidth = (int) (1.5f * scale);
        padding = (int) (4 * scale);

        // The colour set here is replaced in onDraw on every frame; style, width and anti-aliasing
        // persist.
        paint.setARGB(168, 0, 241, 0);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
    }

    private boolean isFocusing() {
        return focusing;
    }

    /**
     * While the scroller runs, its x goes from 100 to 0, so the half-size r shrinks from radius +
     * 100 to radius; afterwards r stays at radius. Padding is added on every side. Example: at
     * density 3, radius 111 and padding 12 with offset 40 give a square 2 * (111 + 40 + 12) = 326
     * px wide.
     */
    private RectF computeBounds() {
        int fx = focusX;
        int fy = focusY;
        int r = radius;

        if (scroller.computeScrollOffset()) {
            int values = scroller.getCurrX();
            r += values;
        }

        if (r < radius)
            r = radius;

        // Either coordinate being 0 is enough to fall back on the centre.
        if (fx == 0 || fy == 0) {
            // 使用控件中央坐标
            fx = centerX;
            fy = centerY;
        }

        // The centre is still 0, 0 before the first non-empty layout, so nothing is drawn then.
        if (fx == 0 && fy == 0) {
            return null;
        }

        bounds.set(fx - r - padding, fy - r - padding, fx + r + padding, fy + r + padding);

        return bounds;
    }

    public void startFocusAtCenter() {
        startFocus(0, 0);
    }

    public void startFocus(int x, int y) {
        synchronized (lock) {
            // A second start while focusing is ignored; setFocusResult must run before another
            // animation can begin.
            if (isFocusing()) {
                return;
            }

            hidden = false;
            focusX = x;
            focusY = y;

            focusing = true;
            // Start x 100 and delta -100 animate the extra half-size from 100 px down to 0 over
            // 500 ms.
            int duration = 500;
            int startVal = 100;
            int delta = -100;
            scroller.startScroll(startVal, 0, delta, 0, duration);
            invalidate();
        }
    }

    public void hideFocus() {
        hidden = true;
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Keeps redrawing each frame until the shrink finishes.
        if (scroller.computeScrollOffset()) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF bounds = computeBounds();
        if (bounds == null) {
            return;
        }

        // Hidden state only draws a transparent fill, so the frame vanishes while the focus state
        // is kept.
        if (hidden) {
            canvas.drawColor(Color.TRANSPARENT);
        } else {
            Paint paint = this.paint;

            // Light grey while focusing, green on success, red on failure, all at the same alpha.
            if (isFocusing()) {
                this.paint.setColor(0xa8f1f1f1);
            } else if (focusSucceeded) {
                this.paint.setColor(0xa800f100);
            } else {
                this.paint.setColor(0xa8f10000);
            }

            float left = bounds.left;
            float top = bounds.top;
            float right = bounds.right;
            float buttom = bounds.bottom;

            // 绘制4个角
            cornerRect.set(left, top, left + cornerSize * 2, top + cornerSize * 2);
            // Each corner is a quarter arc of a circle 2 * cornerSize across plus two straight
            // arms reaching radius from the edge; the arms use radius, not the animated r, so
            // their length stays fixed as the frame shrinks.
            canvas.drawArc(cornerRect, 180, 90, false, paint);
            canvas.drawLine(left, top + cornerSize, left, top + radius, paint);
            canvas.drawLine(left + cornerSize, top, left + radius, top, paint);

            cornerRect.set(left, buttom - cornerSize * 2, left + cornerSize * 2, buttom);
            canvas.drawArc(cornerRect, 90, 90, false, paint);
            canvas.drawLine(left, buttom - radius, left, buttom - cornerSize, paint);
            canvas.drawLine(left + radius, buttom, left + cornerSize, buttom, paint);

            cornerRect.set(right - cornerSize * 2, top, right, top + cornerSize * 2);
            canvas.drawArc(cornerRect, 270, 90, false, paint);
            canvas.drawLine(right - radius, top, right - cornerSize, top, paint);
            canvas.drawLine(right, top + radius, right, top + cornerSize, paint);

            cornerRect.set(right - cornerSize * 2, buttom - cornerSize * 2, right, buttom);
            canvas.drawArc(cornerRect, 0, 90, false, paint);
            canvas.drawLine(right - radius, buttom, right - cornerSize, buttom, paint);
            canvas.drawLine(right, buttom - radius, right, buttom - cornerSize, paint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int height = bottom - top;
        int width = right - left;

        // A zero-size layout would yield a zero centre, so the previous centre is kept instead.
        if (height == 0 || width == 0) {
            return;
        }

        centerX = width / 2;
        centerY = height / 2;
    }

    /**
     * Ends focusing even if none was started and makes the frame visible again.
     */
    public void setFocusResult(boolean result) {
        synchronized (lock) {
            focusing = false;

            hidden = false;
            focusSucceeded = result;
            invalidate();
        }
    }

}
