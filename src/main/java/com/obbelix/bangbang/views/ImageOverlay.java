/*
 * Draws one bitmap into a rectangle, displayRect, that the user can drag with one finger and
 * pinch-zoom with two, and reports taps and long presses to an OverlayListener. setBitmap stores
 * the source bounds and calls fitBitmapToView, which centres the bitmap at the largest size that
 * keeps its aspect ratio; onSizeChanged refits the same way when resizeAnable is true. onTouch
 * first runs tap and long-press detection, using a PressRunnable posted for 500 ms, then the
 * gesture code, which moves displayRect through translate or scales it about the view centre
 * through scale. When a gesture ends, correctPosition pulls the edges back toward the view and
 * clamps the size. displayRect is null until the first fit, and touches are refused until then.
 */
package com.obbelix.bangbang.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obbelix.bangbang.api.OverlayListener;
import com.obbelix.bangbang.util.GeometryUtils;

public class ImageOverlay extends View implements View.OnTouchListener {
    private static final String TAG = ImageOverlay.class.getSimpleName();

    boolean reserved = false;
    /**
     * When true, dispatchTouchEvent returns false without dispatching, so this view neither
     * consumes touches nor reaches onTouch.
     */
    boolean intercept = false;
    private Bitmap bitmap;
    /**
     * Full bounds of the current bitmap. It is the source rectangle when drawing and the base for
     * the 8x zoom limit, and it is null when no bitmap is set.
     */
    private Rect bitmapRect;
    /**
     * Where the bitmap is drawn, in view coordinates. fitBitmapToView replaces it, and translate
     * and scale change it in place.
     */
    private RectF displayRect;
    /**
     * Pointer position from the previous one-finger event, so each move applies only the change
     * since then.
     */
    private PointF lastTouchPoint = new PointF();
    private boolean editable = true;
    private int touchMode = 0;// 0: no touch, 1: single point touch, 2: two point touch
    private boolean pressing = false;
    /**
     * Pending long-press callback. It is non-null only between a down and the move, up or cancel
     * that removes it, which also keeps a second one from being posted.
     */
    private PressRunnable pressRunnable;
    private OverlayListener overlayListener;
    private boolean resizeAnable = true;
    private float lastSpacing = 0;

    // lastSpacing: pre-temp touch space between two point

    private PointF downPoint = new PointF();
    /**
     * Set when the long press fires, so the following up does not also count as a click. It is
     * reset on up and by each new PressRunnable.
     */
    private boolean longPressFired = false;
    private Paint paint = new Paint();

    public ImageOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.RED);
        this.setOnTouchListener(this);
    }

    /**
     * Scales displayRect about the view centre, not about the fingers. For a 400 px wide view
     * (centre 200), left 100 and ratio 2 give (100 - 200) * 2 + 200 = 0. Ratios of zero or below
     * are ignored.
     */
    private synchronized void scale(float ratio) {
        if (ratio <= 0) {
            return;
        }
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        float left = displayRect.left;
        float right = displayRect.right;
        float top = displayRect.top;
        float bottom = displayRect.bottom;
        displayRect.left = (left - centerX) * ratio + centerX;
        displayRect.right = (right - centerX) * ratio + centerX;
        displayRect.top = centerY + (top - centerY) * ratio;
        displayRect.bottom = (bottom - centerY) * ratio + centerY;
        postInvalidate();
    }

    private synchronized void translate(float x, float y) {
        displayRect.offset(x, y);
        invalidate();
    }

    /**
     * Snaps the image back after a gesture. The axis on which the bitmap is relatively wider than
     * the view is the one that can fill it: if the image is narrower than the view there, the
     * bitmap is refitted; otherwise a gap on one side is closed. The other axis is shifted only
     * when both edges lie past the view on the same side, then centred if shorter than the view.
     * Does nothing without a bitmap or before the view has a size.
     */
    public void correctPosition(int touchMode) {
        if (bitmap == null) {
            return;
        }
        int vw = getWidth(), vh = getHeight();
        if (vw * vh == 0) {
            return;
        }

        Rect viewRect = new Rect(0, 0, vw, vh);
        float bitmapRatio = (float) bitmap.getWidth() / bitmap.getHeight();
        if (bitmapRatio > ((float) vw) / vh) {
            if (displayRect.width() < viewRect.width()) {
                fitBitmapToView(getWidth(), getHeight());
            } else if (displayRect.left > viewRect.left) {
                translate(-Math.min(displayRect.left - viewRect.left,
                        displayRect.right - viewRect.right), 0);
            } else if (displayRect.right < viewRect.right) {
                translate(Math.min(viewRect.right - displayRect.right,
                        viewRect.left - displayRect.left), 0);
            }
            // Both edges sit below the view's matching edges, so the image moves up by the smaller
            // distance and neither edge crosses into the view.
            if (displayRect.top > viewRect.top && displayRect.bottom > viewRect.bottom) {
                translate(0, -Math.min(displayRect.top - viewRect.top, displayRect.bottom
                        - viewRect.bottom));
            } else if (displayRect.bottom < viewRect.bottom && displayRect.top < viewRect.top) {
                translate(0, Math.min(viewRect.bottom - displayRect.bottom, viewRect.top
                        - displayRect.top));
            }
            // If the image is shorter than the view, it is centred vertically, overriding the
            // shift above.
            if (displayRect.height() < viewRect.height()) {
                translate(0, getHeight() / 2 - displayRect.centerY());
            }
        } else {
            // Same rules with the axes swapped, for a bitmap relatively taller than the view.
            if (displayRect.height() < viewRect.height()) {
                fitBitmapToView(getWidth(), getHeight());
            } else if (displayRect.top > viewRect.top) {
                translate(0, -Math.min(displayRect.top - viewRect.top, displayRect.bottom
                        - viewRect.bottom));
            } else if (displayRect.bottom < viewRect.bottom) {
                translate(0, Math.min(viewRect.bottom - displayRect.bottom, viewRect.top
                        - displayRect.top));
            }
            if (displayRect.left > viewRect.left && displayRect.right > viewRect.right) {
                translate(-Math.min(displayRect.left - viewRect.left, displayRect.right
                        - viewRect.right), 0);
            } else if (displayRect.right < viewRect.right && displayRect.left < viewRect.left) {
                translate(Math.min(viewRect.right - displayRect.right, viewRect.left
                        - displayRect.left), 0);
            }
            if (displayRect.width() < viewRect.width()) {
                translate(getWidth() / 2 - displayRect.centerX(), 0);
            }
        }
        // maximum height and width
        if (displayRect.width() > bitmapRect.width() * 8) {
            // Zoom is capped at 8 times the bitmap's pixel width, and only while the image
            // overflows the view. For example, a 100 px bitmap shown 1000 px wide is scaled by 800
            // / 1000 = 0.8.
            if (displayRect.width() > viewRect.width() || displayRect.height() > viewRect.height()) {
                scale(bitmapRect.width() * 8 / displayRect.width());
            }
        }

        // minimum width and height
        if (displayRect.width() <= 10 || displayRect.height() <= 10) {
            // Scales up so the shorter edge becomes 10 px: a 5 x 20 rect gives ratio 2 and becomes
            // 10 x 40.
            float minEdge = Math.min(displayRect.width(), displayRect.height());
            float ratio = 10 / minEdge;
            scale(ratio);
        }
        invalidate();
    }

    /**
     * Example: an 800 x 400 bitmap (ratio 2) in a 400 x 600 view (about 0.67) counts as wider, so
     * it gets 400 x 200 at left 0, top 200. Before layout both sizes are 0, so 0f / 0 is NaN, the
     * comparison fails and displayRect becomes an empty rect at the origin.
     */
    protected void fitBitmapToView(int vw, int vh) {
        if (bitmap == null) {
            return;
        }
        // bitmap's original ratio
        float bitmapRatio = (float) bitmap.getWidth() / bitmap.getHeight();
        // view ratio
        float viewRatio = (float) vw / vh;
        // used to calculate and save the display size of the bitmap in the
        // view
        int fittedWidth, fittedHeight;
        // adjust display size to fit view's size
        if (bitmapRatio > viewRatio) {
            // bitmap is wider than display, scale according to bitmap's width
            fittedWidth = vw;
            fittedHeight = (int) (vw / bitmapRatio);
        } else {
            // bitmap is taller than display, scale according to bitmap's height
            fittedHeight = vh;
            fittedWidth = (int) (vh * bitmapRatio);
        }
        int left = (vw - fittedWidth) / 2;
        int right = (vw + fittedWidth) / 2;
        int top = (vh - fittedHeight) / 2;
        int bottom = (vh + fittedHeight) / 2;
        displayRect = new RectF(left, top, right, bottom);
        invalidate();
    }

    /**
     * Refits using the view's current size and always returns true. Passing null clears the bitmap
     * and its bounds but leaves displayRect as it was.
     */
    public boolean setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            int vw = getWidth();
            int vh = getHeight();
            bitmapRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            fitBitmapToView(vw, vh);
        } else {
            bitmapRect = null;
            return true;
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return intercept ? false : super.dispatchTouchEvent(ev);
    }

    public int[] getBitmapSize() {
        int[] size = new int[2];
        if (displayRect != null) {
            size[0] = (int) (displayRect.right - displayRect.left);
            size[1] = (int) (displayRect.bottom - displayRect.top);
        }
        return size;
    }

    public boolean getResizeAnable() {
        return resizeAnable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bitmap != null) {
            // Stretches the whole source bitmap into displayRect, so translate and scale need only
            // change that rectangle.
            canvas.drawBitmap(bitmap, bitmapRect, displayRect, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refitting on a size change discards any current pan or zoom.
        if (resizeAnable) {
            fitBitmapToView(w, h);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (displayRect == null || !editable) {
            return false;
        }

        switch (event.getAction()) {
            // A long press fires after 500 ms unless the finger first moves 50 px or more from
            // here, lifts, or the gesture is cancelled.
            case MotionEvent.ACTION_DOWN:
                downPoint.set(event.getX(), event.getY());
                pressing = true;
                if (pressRunnable == null) {
                    pressRunnable = new PressRunnable();
                    postDelayed(pressRunnable, 500);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (GeometryUtils.distance(downPoint.x, downPoint.y, event.getX(), event.getY()) >= 50
                        && pressRunnable != null) {
                    removeCallbacks(pressRunnable);
                    pressRunnable = null;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pressRunnable != null) {
                    removeCallbacks(pressRunnable);
                    pressRunnable = null;
                }
                // A tap means no long press fired and the finger lifted within 50 px of where it
                // went down. This holds whether or not the down landed on the image.
                if (!longPressFired && overlayListener != null
                        && GeometryUtils.distance(downPoint.x, downPoint.y, event.getX(), event.getY()) <= 50) {
                    clickEvent();
                }
                longPressFired = false;
                pressing = false;
                break;

            case MotionEvent.ACTION_CANCEL:
                pressing = false;
                if (pressRunnable != null) {
                    removeCallbacks(pressRunnable);
                    pressRunnable = null;
                }
                break;
        }

        int fingerCount = event.getPointerCount();
        // Three or more pointers end handling here, after the tap and long-press bookkeeping above
        // has already run.
        if (fingerCount > 2) {
            return false;
        }
        if (fingerCount == 2) {
            touchMode = 2;
        } else {
            // Clears the two-finger bit: 2 becomes 0 and 1 stays 1. After a pinch, the finger
            // still down therefore does not drag until a new down.
            touchMode &= ~2;
        }
        float x = event.getX();
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Dragging starts only when a single finger goes down inside the displayed image.
            if (fingerCount == 1 && displayRect.contains((int) x, (int) y)) {
                lastTouchPoint.set(x, y);
                touchMode = 1;
            }
        } else {
            if (touchMode == 1) {// one finger mode.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE: {
                        int dx = (int) (x - lastTouchPoint.x);
                        int dy = (int) (y - lastTouchPoint.y);
                        // With intercept set, horizontal motion is dropped when it would pull an
                        // edge inward: rightward while the left edge is at or right of 0, or
                        // leftward while the right edge is within the view width.
                        if (intercept) {
                            if (x - lastTouchPoint.x >= 0 && displayRect.left >= 0) {
                                dx = 0;
                            }
                            if (x - lastTouchPoint.x <= -0 && displayRect.right <= getWidth()) {
                                dx = 0;
                            }
                        }
                        translate(dx, dy);
                        lastTouchPoint.set(x, y);
                        invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                        correctPosition(touchMode);
                        touchMode = 0;
                        invalidate();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        touchMode = 0;
                        invalidate();
                        break;
                }
            } else if (touchMode == 2) {// two finger mode.
                // Both points shift by the same offset, so the distance between them, which is all
                // that is used here, is unchanged.
                float x1 = event.getX(0) - getLeft();
                float y1 = event.getY(0) - getTop();
                float x2 = event.getX(1) - getLeft();
                float y2 = event.getY(1) - getTop();

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_POINTER_DOWN:
                        lastSpacing = GeometryUtils.distance(x1, y1, x2, y2);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        correctPosition(touchMode);
                        touchMode = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float spacing = GeometryUtils.distance(x1, y1, x2, y2);
                        // Zoom follows the change in finger distance since the last event: spacing
                        // growing from 200 to 220 gives 1.1.
                        float zoomRate = spacing / lastSpacing;
                        lastSpacing = spacing;
                        scale(zoomRate);
                        lastTouchPoint.set(x, y);
                        invalidate();
                        break;
                }
            }
        }
        // Reached only while editable is true, so the event is always consumed here.
        return editable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * To set this view is scalable or not.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    /**
     * To set the callback methods in this interface.
     */
    public void setOverlayListener(OverlayListener listener) {
        this.overlayListener = listener;
    }

    /**
     * Set the image auto refit to view size or not when the view size changes.
     */
    public void setReSizeAnable(boolean reSizeAnable) {
        this.resizeAnable = reSizeAnable;
    }

    private void clickEvent() {
        overlayListener.onOverlayClick();
    }

    /**
     * Creating one clears longPressFired, and running it sets the flag before notifying the
     * listener.
     */
    class PressRunnable implements Runnable {

        public PressRunnable() {
            longPressFired = false;
        }

        @Override
        public void run() {
            longPressFired = true;
            if (overlayListener != null) {
                overlayListener.onOverlayLongPress();
            }
        }

    }
}
